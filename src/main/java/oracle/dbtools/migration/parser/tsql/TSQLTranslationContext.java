package oracle.dbtools.migration.parser.tsql;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;

/**
 * The translation context of T-SQL translations: TSQLParserMain installs it in
 * place of the framework's default context.
 */
public class TSQLTranslationContext extends DefaultTranslationContext
{
}
