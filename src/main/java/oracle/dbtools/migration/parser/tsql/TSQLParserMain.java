/*
 * Plugs T-SQL specifics into the inherited parser pipeline: the lexer, the recognizer, one tree
 * walker per analysis and transform stage, the PL/SQL output generator, the template subgroup, and
 * the comment and keyword token types. setupTranslator swaps T-SQL versions of the translation
 * context, the variable name translator, the trigger context and the operator mapper into the
 * shared helper, and keeps the existing preferences. Requests for the emulation package go to the
 * shared EmulationManager.
 */
package oracle.dbtools.migration.parser.tsql;

import antlr.TokenStream;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;

import java.io.StringReader;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.RosettaLexer;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;
import oracle.dbtools.migration.parser.grammar.PLSQLFromTSQLGeneration;
import oracle.dbtools.migration.parser.grammar.PLSQLTranslation;
import oracle.dbtools.migration.parser.grammar.PLSQLTreeParser;
import oracle.dbtools.migration.parser.grammar.TSQLDependencyAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLExpressionAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLLexer;
import oracle.dbtools.migration.parser.grammar.TSQLLimitationAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLMetaDataAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLRecognizer;
import oracle.dbtools.migration.parser.grammar.TSQLStructuralAnalysisPass1;
import oracle.dbtools.migration.parser.grammar.TSQLStructuralAnalysisPass2;
import oracle.dbtools.migration.parser.grammar.TSQLToPLSQL;
import oracle.dbtools.migration.parser.grammar.TSQLTreeParser;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.plugin.AbstractParserMain;
import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TSQLParserMain extends AbstractParserMain
{

   /**
    * One instance per parser main, given both to each helper in setupTranslator and to callers of
    * getVariableNameTranslator.
    */
   private TSQLVariableNameTranslator m_variableNameTranslator;

   public TSQLParserMain()
   {
      super();
      m_variableNameTranslator = new TSQLVariableNameTranslator();
   }

   /*
    * (non-Javadoc)
    * @see
    * oracle.dbtools.migration.parser.plugin.AbstractParserMain#setupTranslator
    * (java.lang.String,
    * oracle.dbtools.migration.parser.helper.TranslationHelper, java.lang.String)
    */
   @Override
   protected void setupTranslator(String text, TranslationHelper helper, String currentLang)
   {
      // The base setup runs first so the helper exists; the lines below then replace its default
      // parts.
      super.setupTranslator(text, helper, currentLang);
      // Preferences are read before the context may be replaced, because the new
      // TSQLTranslationContext starts without them; they are put back on the new context further
      // down.
      TranslationPreferences prefs = helper.getTranslationContext().getTranslationPreferences(null);
      // Only the plain default context is replaced; any other context passed in is kept, though it
      // still gets the preferences again.
      if (helper.getTranslationContext() instanceof DefaultTranslationContext)
            helper.setTranslationContext(new TSQLTranslationContext());
      helper.setVariableNameTranslator(m_variableNameTranslator);
      helper.getTranslationContext().setPreferences(prefs);
      helper.getTriggerHelper().setTriggerContext(new TSQLTriggerContext());
      // A new mapper is built on each setup, so the "!>" and "!<" mappings apply to every
      // translation.
      helper.getExpressionHelper().setExpressionOperatorMapper(new TSQLExpressionOperatorMapper());
      helper.getTranslationContext().setEmulationPackageName(
            EmulationManager.getEmulationManager().getEmulationPackageName());
   }

   /**
    * The cast expects the generator from getOutputGenerator; any other TreeParser type throws
    * ClassCastException.
    */
   protected void setOutputStringTemplateGroup(TreeParser tp, StringTemplateGroup stg)
   {
      ((PLSQLFromTSQLGeneration) tp).getHelper().getTemplateManager().setTemplateGroup(stg);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * oracle.dbtools.migration.parser.plugin.AbstractParserMain.setTreeParserContext
    * (antlr.TreeParser,
    * oracle.dbtools.migration.translation.api.ITranslationContext)
    */
   protected void setTreeParserContext(TreeParser tp, ITranslationContext translationContext)
   {
      // Only set the context if the tree parser is a PLSQLTranslation
      if (tp != null && (Object) tp instanceof PLSQLTranslation)
         ((PLSQLTranslation) (Object) tp).getHelper().setTranslationContext(translationContext);
   }

   protected BitSet getSingleLineCommentTypes()
   {
      BitSet singleLineCommentSet = new BitSet();
      // A fixed token type number, valid only while the lexer keeps the same token numbering.
      singleLineCommentSet.add(1171);
      return singleLineCommentSet;
   }

   protected BitSet getMultiLineCommentTypes()
   {
      BitSet multiLineCommentSet = new BitSet();
      // Like the single-line set, this holds one hard-coded token type.
      multiLineCommentSet.add(1172);
      return multiLineCommentSet;
   }

   public int getKeywordTokenType()
   {
      // This number must also match the lexer's token numbering.
      return 1181;
   }

   protected RosettaLexer getLexer(StringReader reader)
   {
      return new TSQLLexer(reader);
   }

   protected RosettaRecognizer getRecognizer(TokenStream tokenStream)
   {
      return new TSQLRecognizer(tokenStream);
   }

   /**
    * Fills the inherited m_treeWalkerMap instead of returning a value; each call creates fresh
    * walkers and overwrites the same keys.
    */
   protected void getTreeWalkers()
   {

      TSQLTreeParser sourceTreeWalker = new TSQLTreeParser();
      TSQLStructuralAnalysisPass1 structurePass1TreeWalker = new TSQLStructuralAnalysisPass1();
      TSQLStructuralAnalysisPass2 structurePass2TreeWalker = new TSQLStructuralAnalysisPass2();
      TSQLDependencyAnalysis dependencyAnalysis = new TSQLDependencyAnalysis();
      TSQLLimitationAnalysis limitationAnalysis = new TSQLLimitationAnalysis();
      TSQLToPLSQL targetTreeWalker = new TSQLToPLSQL();
      PLSQLTreeParser targetTreeParser = new PLSQLTreeParser();

      m_treeWalkerMap.put(TreeWalkerType.SOURCE_TREE_WALKER, sourceTreeWalker);
      m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS1, structurePass1TreeWalker);
      m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS2, structurePass2TreeWalker);
      m_treeWalkerMap.put(TreeWalkerType.DEPENDENCY_ANALYSIS, dependencyAnalysis);
      m_treeWalkerMap.put(TreeWalkerType.LIMITATION_ANALYSIS, limitationAnalysis);
      m_treeWalkerMap.put(TreeWalkerType.SOURCE_TO_TARGET_TRANSFORMER, targetTreeWalker);
      m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_WALKER, targetTreeParser);
      // This PLSQLTranslation is the kind of walker that setTreeParserContext gives a translation
      // context to.
      m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_TRANSLATOR, new PLSQLTranslation());
      m_treeWalkerMap.put(TreeWalkerType.METADATA_ANALYSIS, new TSQLMetaDataAnalysis());
      m_treeWalkerMap.put(TreeWalkerType.EXPRESSION_ANALYSIS, new TSQLExpressionAnalysis());
   }

   protected TreeParser getOutputGenerator()
   {
      // A new generator is made on each call; its helper's template manager holds the template
      // group and the output template.
      return new PLSQLFromTSQLGeneration();
   }

   @Override
   protected String getTemplateSubgroupName()
   {
      // Selects the T-SQL set of output templates.
      return "tsql";
   }

   @Override
   public StringTemplate getOutputStringTemplate(TreeParser tp)
   {
      // Uses the same cast as setOutputStringTemplateGroup, so it needs a tree parser returned by
      // getOutputGenerator.
      return (((PLSQLFromTSQLGeneration) tp).getHelper().getTemplateManager().getOutputStringTemplate());
   }

   @Override
   public IVariableNameTranslator getVariableNameTranslator()
   {
      return m_variableNameTranslator;
   }

   public void setVariableNameTranslator(TSQLVariableNameTranslator variableNameTranslator)
   {
      // Only later setupTranslator calls use the new translator; helpers that were already set up
      // keep the old one.
      m_variableNameTranslator = variableNameTranslator;
   }

   @Override
   public TranslationResult getEmulationPackageForConnection(Object connection, TranslationDBObjectReference targetDBObj,
         ITranslationContext context) throws TranslationException
   {
   	// Differs from the schema variant only in the final flag, which is false here.
   	return EmulationManager.getEmulationManager().getEmulationPackage(targetDBObj, connection, context, false);
   }
   
   @Override
   public TranslationResult getEmulationPackageForSchema(Object connection, TranslationDBObjectReference targetDBObj,
         ITranslationContext context) throws TranslationException
   {
   	// The final flag is true here; otherwise this is the same call as the connection variant.
   	return EmulationManager.getEmulationManager().getEmulationPackage(targetDBObj, connection, context, true);
   }
}
