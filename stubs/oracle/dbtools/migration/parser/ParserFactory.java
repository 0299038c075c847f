package oracle.dbtools.migration.parser;

/**
 * Stand-in for SQL Developer's ParserFactory (host, not rebuilt): creates the
 * parser class a language plug-in names.
 */
public class ParserFactory {
    public static Object getParser(String parserClassName) throws ReflectiveOperationException {
        return Class.forName(parserClassName).getDeclaredConstructor().newInstance();
    }
}
