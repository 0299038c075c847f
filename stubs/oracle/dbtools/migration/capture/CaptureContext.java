package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import oracle.dbtools.migration.core.MigrationContext;

/**
 * Stand-in for SQL Developer's CaptureContext (host, not rebuilt): the context
 * variables the host sets while it walks the capture order, the audience of
 * capture listeners, and the user's cancel request.
 */
public class CaptureContext implements MigrationContext {
    private final Map<String, Object> m_variables = new HashMap<String, Object>();
    private final Audience m_audience = new Audience();
    private boolean m_cancelled = false;

    public Object getContextVariable(String name) {
        return m_variables.get(name);
    }

    public void setContextVariable(String name, Object value) {
        m_variables.put(name, value);
    }

    public Audience getAudience() {
        return m_audience;
    }

    public boolean shouldCancel() {
        return m_cancelled;
    }

    public void cancel() {
        m_cancelled = true;
    }

    /** The listeners told of each capture event. */
    public static class Audience {
        private final List<Consumer<CaptureEvent>> m_listeners = new ArrayList<Consumer<CaptureEvent>>();

        public void addListener(Consumer<CaptureEvent> listener) {
            m_listeners.add(listener);
        }

        public void fireListeners(CaptureEvent event) {
            for (Consumer<CaptureEvent> listener : m_listeners) {
                listener.accept(event);
            }
        }
    }
}
