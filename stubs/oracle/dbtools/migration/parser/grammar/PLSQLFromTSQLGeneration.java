package oracle.dbtools.migration.parser.grammar;

import java.util.List;

import antlr.Token;
import antlr.collections.impl.BitSet;
import oracle.dbtools.migration.parser.defaults.DefaultTriggerContext;
import oracle.dbtools.migration.parser.ext.RosettaTreeParser;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.translation.api.components.Trigger;

/**
 * Stand-in for SQL Developer's generated PL/SQL output generator (host, not
 * rebuilt). It writes the tokens out through the helper's pieces: @variables
 * through the variable name translator, operators through the operator mapper,
 * keywords in upper case, comments as they are; in the body of CREATE TRIGGER
 * ... ON t, a qualifier the trigger context calls new or old values becomes
 * :new or :old. Everything else is written as it is.
 */
public class PLSQLFromTSQLGeneration extends RosettaTreeParser {
    @Override
    public void walk(List<Token> tokens, BitSet commentTypes, int keywordType) {
        TranslationHelper helper = getHelper();
        DefaultTriggerContext triggerContext = helper.getTriggerHelper().getTriggerContext();
        StringBuilder out = new StringBuilder();
        boolean afterTrigger = false;
        boolean onTarget = false;
        String targetName = null;
        Trigger trigger = null;
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            String text = token.getText();
            int type = token.getType();
            if (onTarget) {
                if (type == TSQLLexer.IDENT || type == TSQLLexer.QUOTED_IDENT) {
                    targetName = type == TSQLLexer.IDENT ? text : text.substring(1, text.length() - 1);
                } else if (!text.equals(".") && targetName != null) {
                    trigger = new Trigger(targetName);
                    onTarget = false;
                }
            }
            if (commentTypes.member(type)) {
                out.append(text);
            } else if (type == keywordType) {
                String keyword = text.toUpperCase();
                onTarget = onTarget || afterTrigger && trigger == null && keyword.equals("ON");
                afterTrigger = afterTrigger || keyword.equals("TRIGGER");
                out.append(keyword);
            } else if (type == TSQLLexer.VARIABLE && !text.startsWith("@@")) {
                out.append(helper.getVariableNameTranslator().translateVariableName(text));
            } else if (type == TSQLLexer.OPERATOR) {
                out.append(helper.getExpressionHelper().getExpressionOperatorMapper().mapOperator(text));
            } else if (type == TSQLLexer.IDENT && trigger != null && i + 1 < tokens.size()
                    && tokens.get(i + 1).getText().equals(".") && triggerContext.isTargetObjectCollation(trigger, text)) {
                if (triggerContext.isCollationForNewValues(trigger, text)) {
                    out.append(":new");
                } else if (triggerContext.isCollationForOldValues(trigger, text)) {
                    out.append(":old");
                } else {
                    out.append(text);
                }
            } else {
                out.append(text);
            }
        }
        helper.getTemplateManager().setOutputText(out.toString());
    }
}
