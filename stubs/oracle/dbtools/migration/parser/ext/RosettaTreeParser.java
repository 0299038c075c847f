package oracle.dbtools.migration.parser.ext;

import java.util.List;

import antlr.Token;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;
import oracle.dbtools.migration.parser.helper.TranslationHelper;

/**
 * Stand-in base of SQL Developer's generated tree walkers (host, not rebuilt):
 * each walker has a translation helper; the stand-in walkers pass over the
 * token list instead of a tree, and by default do nothing with it.
 */
public abstract class RosettaTreeParser extends TreeParser {
    private TranslationHelper m_helper = new TranslationHelper();

    public TranslationHelper getHelper() {
        return m_helper;
    }

    public void setHelper(TranslationHelper helper) {
        m_helper = helper;
    }

    public void walk(List<Token> tokens, BitSet commentTypes, int keywordType) {
    }
}
