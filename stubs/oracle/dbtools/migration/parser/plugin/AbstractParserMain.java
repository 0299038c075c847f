package oracle.dbtools.migration.parser.plugin;

import java.io.StringReader;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;
import oracle.dbtools.migration.parser.ext.RosettaLexer;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;
import oracle.dbtools.migration.parser.ext.RosettaTreeParser;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Stand-in for SQL Developer's AbstractParserMain (host, not rebuilt): runs a
 * language plug-in's hooks in the framework's order. A TranslationHelper is
 * set up (setupTranslator), the walkers registered (getTreeWalkers), the text
 * read by the plug-in's lexer and recognizer, the walkers given the
 * translation context (setTreeParserContext), and the output generator writes
 * the tokens through the "output" template of the group named by
 * getTemplateSubgroupName().
 */
public abstract class AbstractParserMain implements ITranslationAll {
    public enum TreeWalkerType {
        SOURCE_TREE_WALKER, STRUCTURAL_ANALYSIS_PASS1, STRUCTURAL_ANALYSIS_PASS2, DEPENDENCY_ANALYSIS,
        LIMITATION_ANALYSIS, METADATA_ANALYSIS, EXPRESSION_ANALYSIS, SOURCE_TO_TARGET_TRANSFORMER,
        TARGET_TREE_WALKER, TARGET_TREE_TRANSLATOR
    }

    protected Map<TreeWalkerType, Object> m_treeWalkerMap = new EnumMap<TreeWalkerType, Object>(TreeWalkerType.class);

    protected void setupTranslator(String text, TranslationHelper helper, String currentLang) {
        // the framework's own set-up needs nothing more in the stand-in
    }

    protected abstract void getTreeWalkers();

    protected abstract RosettaLexer getLexer(StringReader reader);

    protected abstract RosettaRecognizer getRecognizer(TokenStream tokenStream);

    protected abstract BitSet getSingleLineCommentTypes();

    protected abstract BitSet getMultiLineCommentTypes();

    public abstract int getKeywordTokenType();

    protected abstract TreeParser getOutputGenerator();

    protected abstract void setOutputStringTemplateGroup(TreeParser treeParser, StringTemplateGroup group);

    protected abstract void setTreeParserContext(TreeParser treeParser, ITranslationContext translationContext);

    protected abstract String getTemplateSubgroupName();

    public abstract StringTemplate getOutputStringTemplate(TreeParser treeParser);

    public abstract IVariableNameTranslator getVariableNameTranslator();

    public abstract TranslationResult getEmulationPackageForConnection(Object connection,
            TranslationDBObjectReference targetDBObj, ITranslationContext context) throws TranslationException;

    public abstract TranslationResult getEmulationPackageForSchema(Object connection,
            TranslationDBObjectReference targetDBObj, ITranslationContext context) throws TranslationException;

    public TranslationResult translateAndGetASTS(String text) throws TranslationException {
        TranslationHelper helper = new TranslationHelper();
        setupTranslator(text, helper, "TSQL");
        m_treeWalkerMap.clear();
        getTreeWalkers();
        List<Token> tokens;
        try {
            tokens = getRecognizer(getLexer(new StringReader(text))).parse();
        } catch (TokenStreamException e) {
            throw new TranslationException(e.getMessage(), e);
        }
        for (Object walker : m_treeWalkerMap.values()) {
            if (walker instanceof TreeParser) {
                setTreeParserContext((TreeParser) walker, helper.getTranslationContext());
            }
        }
        TreeParser generator = getOutputGenerator();
        ((RosettaTreeParser) generator).setHelper(helper);
        StringTemplateGroup group = new StringTemplateGroup(getTemplateSubgroupName());
        group.defineTemplate("output", "$text$");
        setOutputStringTemplateGroup(generator, group);
        setTreeParserContext(generator, helper.getTranslationContext());
        BitSet commentTypes = new BitSet();
        commentTypes.orInPlace(getSingleLineCommentTypes());
        commentTypes.orInPlace(getMultiLineCommentTypes());
        ((RosettaTreeParser) generator).walk(tokens, commentTypes, getKeywordTokenType());
        return new TranslationResult(getOutputStringTemplate(generator).toString());
    }
}
