package oracle.dbtools.migration.parser.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

/**
 * Stand-in for SQL Developer's AbstractEmulationManager (host, not rebuilt):
 * builds a language's emulation package from the PL/SQL functions of the file
 * getEmulationFile() names, relative to the subclass. Each function runs from
 * "FUNCTION NAME" to "END NAME;"; its header, up to the line "IS", goes into
 * the package specification.
 */
public abstract class AbstractEmulationManager {
    private static final Pattern FUNCTION_START = Pattern.compile("(?im)^\\s*FUNCTION\\s+(\\w+)");

    private final Map<String, String> m_bodies = new LinkedHashMap<String, String>();

    public abstract String getEmulationPackageName();

    public abstract String getEmulationFile();

    public abstract StringBuffer addPrivateFunctions(ArrayList<String> existingEmulation, StringBuffer source);

    protected void init() {
        String text;
        try (InputStream in = getClass().getResourceAsStream(getEmulationFile())) {
            if (in == null) {
                throw new IllegalStateException("missing emulation file " + getEmulationFile());
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("unreadable emulation file " + getEmulationFile(), e);
        }
        Matcher start = FUNCTION_START.matcher(text);
        while (start.find()) {
            String name = start.group(1).toUpperCase();
            Matcher end = Pattern.compile("(?i)END\\s+" + name + "\\s*;").matcher(text);
            if (!end.find(start.start())) {
                throw new IllegalStateException("function " + name + " has no END " + name + ";");
            }
            m_bodies.put(name, text.substring(start.start(), end.end()).trim() + "\n\n");
        }
    }

    /** The text of one function of the emulation file. */
    protected String getBody(String name) {
        return m_bodies.get(name.toUpperCase());
    }

    public TranslationResult getEmulationPackage(TranslationDBObjectReference targetDBObj, Object connection,
            ITranslationContext context, boolean forSchema) throws TranslationException {
        String name = getEmulationPackageName();
        if (forSchema && targetDBObj != null && targetDBObj.getSchemaName() != null) {
            name = targetDBObj.getSchemaName() + "." + name;
        }
        StringBuilder specification = new StringBuilder();
        StringBuffer bodies = new StringBuffer();
        for (String body : m_bodies.values()) {
            String header = body.split("(?im)^\\s*IS\\s*$")[0].trim();
            specification.append("  ").append(header).append(";\n");
            bodies.append(body);
        }
        StringBuffer packageBody = addPrivateFunctions(new ArrayList<String>(m_bodies.keySet()), bodies);
        return new TranslationResult("CREATE OR REPLACE PACKAGE " + name + " AS\n" + specification + "END "
                + getEmulationPackageName() + ";\n/\n\nCREATE OR REPLACE PACKAGE BODY " + name + " AS\n"
                + packageBody + "END " + getEmulationPackageName() + ";\n/\n");
    }
}
