package oracle.dbtools.migration.parser.helper;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.defaults.DefaultTriggerContext;
import oracle.dbtools.migration.parser.defaults.DefaultVariabletNameTranslator;
import oracle.dbtools.migration.parser.defaults.expression.DefaultExpressionOperatorMapper;
import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;
import oracle.dbtools.migration.translation.api.ITranslationContext;

/**
 * Stand-in for SQL Developer's TranslationHelper (host, not rebuilt): the
 * pieces a language plug-in installs for one translation (context, name
 * translator, trigger context, operator mapper) and the template manager that
 * renders the output.
 */
public class TranslationHelper {
    private ITranslationContext m_translationContext = new DefaultTranslationContext();
    private IVariableNameTranslator m_variableNameTranslator = new DefaultVariabletNameTranslator();
    private final TriggerHelper m_triggerHelper = new TriggerHelper();
    private final ExpressionHelper m_expressionHelper = new ExpressionHelper();
    private final TemplateManager m_templateManager = new TemplateManager();

    public ITranslationContext getTranslationContext() {
        return m_translationContext;
    }

    public void setTranslationContext(ITranslationContext translationContext) {
        m_translationContext = translationContext;
    }

    public IVariableNameTranslator getVariableNameTranslator() {
        return m_variableNameTranslator;
    }

    public void setVariableNameTranslator(IVariableNameTranslator variableNameTranslator) {
        m_variableNameTranslator = variableNameTranslator;
    }

    public TriggerHelper getTriggerHelper() {
        return m_triggerHelper;
    }

    public ExpressionHelper getExpressionHelper() {
        return m_expressionHelper;
    }

    public TemplateManager getTemplateManager() {
        return m_templateManager;
    }

    /** Holds the trigger context of the translation. */
    public static class TriggerHelper {
        private DefaultTriggerContext m_triggerContext = new DefaultTriggerContext();

        public DefaultTriggerContext getTriggerContext() {
            return m_triggerContext;
        }

        public void setTriggerContext(DefaultTriggerContext triggerContext) {
            m_triggerContext = triggerContext;
        }
    }

    /** Holds the operator mapper of the translation. */
    public static class ExpressionHelper {
        private DefaultExpressionOperatorMapper m_expressionOperatorMapper = new DefaultExpressionOperatorMapper();

        public DefaultExpressionOperatorMapper getExpressionOperatorMapper() {
            return m_expressionOperatorMapper;
        }

        public void setExpressionOperatorMapper(DefaultExpressionOperatorMapper expressionOperatorMapper) {
            m_expressionOperatorMapper = expressionOperatorMapper;
        }
    }

    /** Renders the generated text through the group's "output" template. */
    public static class TemplateManager {
        private StringTemplateGroup m_templateGroup;
        private String m_outputText = "";

        public void setTemplateGroup(StringTemplateGroup templateGroup) {
            m_templateGroup = templateGroup;
        }

        public void setOutputText(String outputText) {
            m_outputText = outputText;
        }

        public StringTemplate getOutputStringTemplate() {
            StringTemplate output = m_templateGroup.getInstanceOf("output");
            output.setAttribute("text", m_outputText);
            return output;
        }
    }
}
