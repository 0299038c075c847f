package oracle.dbtools.migration.parser.internalapi;

import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;

/**
 * Stand-in for SQL Developer's ITranslationAll (host, not rebuilt): translates
 * source text to the target language.
 */
public interface ITranslationAll {
    TranslationResult translateAndGetASTS(String text) throws TranslationException;
}
