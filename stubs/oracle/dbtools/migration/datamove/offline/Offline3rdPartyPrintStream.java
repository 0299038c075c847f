package oracle.dbtools.migration.datamove.offline;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stand-in for SQL Developer's Offline3rdPartyPrintStream (host, not rebuilt):
 * the data unload script being written, one table's commands at a time.
 */
public class Offline3rdPartyPrintStream extends PrintStream {
    public Offline3rdPartyPrintStream(OutputStream out) {
        super(out, true);
    }

    public void startTable(String tableName) {
        println("REM " + tableName);
    }

    public void endTable() {
        println();
    }
}
