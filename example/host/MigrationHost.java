/*
 * Command-line host that runs one of four jobs, picked by the first argument: list a plug-in's
 * offline capture scripts, capture a dump folder and print what was stored along with its
 * data-move lines, translate a T-SQL file, or print the emulation package for a schema. A plug-in
 * is chosen from PLUGINS either by the platform and major version in a dump's .ocp file or by
 * matching a published version string. captureOffline feeds one OfflineCapturer into a fresh
 * MigrationStorer in a fixed nested order, setting the CaptureContext variables each
 * captureObjects call reads before making it. The printing code then walks the storer from parent
 * to child through children, which matches parent keys.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupMember;
import oracle.dbtools.metadata.persistence.MdGroupPrivilege;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdObject;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdUserPrivilege;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.parser.tsql.TSQLParserMain;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer2005Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer2008Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin;

/**
 * The host's part (SQL Developer's migration workbench is not here): loads the
 * SQL Server plug-ins and starts each job the way the workbench does.
 */
public class MigrationHost {
    /**
     * Printed on standard error for any argument list that main or scripts rejects, always
     * followed by exit status 2.
     */
    private static final String USAGE = "usage: scripts <dumpFolder|7|2000|2005|2008> <folder> | capture <dumpFolder> [database...]"
            + " | translate <file.sql> | emulation <schema>";

    /**
     * The order of this array matters: pluginFor returns the first plug-in that reports the
     * preferred level, while scripts keeps the last one whose published version matches.
     */
    public static final MigrationPlugin[] PLUGINS = { new SQLServer7Plugin(), new SQLServer2000Plugin(),
            new SQLServer2005Plugin(), new SQLServer2008Plugin() };

    /**
     * Chooses a job from the first argument and the argument count; any other combination, such as
     * capture of a path that is not a directory, ends in the usage message.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 3 && args[0].equals("scripts")) {
            scripts(args[1], args[2]);
        } else if (args.length >= 2 && args[0].equals("capture") && new File(args[1]).isDirectory()) {
            // The names after the dump folder are the databases to capture; with none, subList(2,
            // 2) is empty and captureOffline takes every database folder except MASTER.
            capture(args[1], Arrays.asList(args).subList(2, args.length));
        } else if (args.length == 2 && args[0].equals("translate") && new File(args[1]).canRead()) {
            // TranslatorService is a public static call of the default package: the host loads it by name
            System.out.println(Class.forName("TranslatorService").getMethod("tsqltran", String.class).invoke(null,
                    Files.readString(new File(args[1]).toPath())));
        } else if (args.length == 2 && args[0].equals("emulation")) {
            // Both null arguments are passed as they stand; only the target text of the package
            // built for the named schema is printed.
            System.out.println(new TSQLParserMain().getEmulationPackageForSchema(null,
                    new TranslationDBObjectReference(args[1]), null).getTargetString());
        } else {
            System.err.println(USAGE);
            // Exits with status 2 after the usage message, so a script calling the host can tell a
            // bad argument list from a finished job.
            System.exit(2);
        }
    }

    /** The plug-in the workbench prefers for a product and major version, or null. */
    public static MigrationPlugin pluginFor(String product, int majorVersion) {
        // Each plug-in is asked about the product at minor version 0 with a null fourth argument;
        // the first one that answers SUPPORT_LEVEL_PREFERRED_VERSION wins.
        for (MigrationPlugin plugin : PLUGINS) {
            if (plugin.getPlatformSupportLevel(product, majorVersion, 0,
                    null) == MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION) {
                return plugin;
            }
        }
        // Returns null when no plug-in prefers the version; scripts and capture both turn that
        // into exit status 2.
        return null;
    }

    /** The plug-in of a dump folder, by the platform and major version its .ocp file names. */
    public static MigrationPlugin pluginForDump(File dumpFolder) throws IOException {
        // Matches .ocp in any letter case; listFiles returns null when the path is not a readable
        // directory, and that case is handled the same way as no match.
        File[] ocp = dumpFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ocp"));
        if (ocp == null || ocp.length == 0) {
            return null;
        }
        Properties properties = new Properties();
        // Only the first .ocp file in the listing is read, as a Java properties file.
        try (InputStream in = new FileInputStream(ocp[0])) {
            properties.load(in);
        }
        // A missing MAJOR_VERSION property makes Integer.parseInt(null) throw
        // NumberFormatException, and a missing PLATFORM passes null as the product.
        return pluginFor(properties.getProperty("PLATFORM"), Integer.parseInt(properties.getProperty("MAJOR_VERSION")));
    }

    private static void scripts(String dumpOrVersion, String folder) throws Exception {
        // A directory argument chooses a plug-in from its dump; otherwise the loop below must find
        // one by published version.
        MigrationPlugin plugin = new File(dumpOrVersion).isDirectory() ? pluginForDump(new File(dumpOrVersion)) : null;
        for (MigrationPlugin candidate : PLUGINS) {
            // A published version equal to the argument overrides the choice made from a dump, and
            // a later match in PLUGINS overrides an earlier one.
            plugin = candidate.getPublishedVersion().equals(dumpOrVersion) ? candidate : plugin;
        }
        // Stops with the usage message when no plug-in was found or when the output folder is not
        // an existing directory.
        if (plugin == null || !new File(folder).isDirectory()) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // Menu items are registered before the offline capturer is asked for, in the same order
        // the workbench uses.
        plugin.registerMenuItems();
        System.out.println(plugin.getPluginName() + " offline capture scripts in " + folder + ":");
        // Prints each name returned by generateScripts, indented, one per line.
        for (String script : plugin.getOfflineCapturer().generateScripts(folder, 1)) {
            System.out.println("  " + script);
        }
    }

    /**
     * Captures the named databases of a dump (all when none are named) in the
     * workbench's capture order, into a new storer, with the user's filter of
     * each object type (by type name; may be empty).
     */
    public static MigrationStorer captureOffline(MigrationPlugin plugin, File dumpFolder, List<String> databases,
            Map<String, MigrationObjectFilter> filters) throws Exception {
        // Each call fills its own new storer; setStorer makes every captureObjects call below
        // store into it.
        MigrationStorer storer = new MigrationStorer();
        OfflineCapturer capturer = plugin.getOfflineCapturer();
        capturer.setStorer(storer);
        // The list is copied so that filling it below does not change the caller's list.
        ArrayList<String> selected = new ArrayList<String>(databases);
        if (selected.isEmpty()) {
            // Precondition: dumpFolder must be a directory, because listFiles returns null
            // otherwise. MASTER is left out since it holds server-wide tables rather than a
            // database.
            for (File folder : dumpFolder.listFiles(File::isDirectory)) {
                if (!folder.getName().equals("MASTER")) {
                    selected.add(folder.getName());
                }
            }
        }
        // The selection is handed over before captureInitialize reads the dump folder.
        capturer.setSelectedDatabaseList(selected);
        capturer.captureInitialize(dumpFolder.getPath());
        try {
            // Runs captureStarting and one catalog capture for each selected database; i is only a
            // counter and is not passed to the capturer.
            for (int i = 0; i < selected.size(); i++) {
                capturer.captureStarting();
                // A fresh context per round keeps catalog, schema and table variables from
                // carrying over from the previous database.
                CaptureContext context = new CaptureContext();
                context.setContextVariable("CONNECTIONID", new DBObjectId(0));
                // The catalog count before this round marks where the new catalogs start. For
                // example, with 2 stored before and 3 after, subList(2, 3) visits only the new
                // one. This relies on the storer returning objects in the order they were stored.
                int stored = storer.getStoredObjects(MdCatalog.class).size();
                capturer.captureObjects("MD_CATALOGS", context, filters.get("MD_CATALOGS"));
                List<MdCatalog> catalogs = storer.getStoredObjects(MdCatalog.class);
                for (MdCatalog catalog : catalogs.subList(stored, catalogs.size())) {
                    captureCatalog(capturer, storer, context, catalog, filters);
                }
            }
        } finally {
            // cleanUp runs even when a capture throws, and the exception still reaches the caller.
            capturer.cleanUp();
        }
        return storer;
    }

    private static void captureCatalog(OfflineCapturer capturer, MigrationStorer storer, CaptureContext context,
            MdCatalog catalog, Map<String, MigrationObjectFilter> filters) throws Exception {
        // CATALOG and CATALOGID must be set before MD_SCHEMAS is captured, because that call
        // stores the schemas of this catalog.
        context.setContextVariable("CATALOG", catalog);
        context.setContextVariable("CATALOGID", catalog.getKey());
        capturer.captureObjects("MD_SCHEMAS", context, filters.get("MD_SCHEMAS"));
        // Children are read after each captureObjects call so that the objects it has just stored
        // are included.
        for (MdSchema schema : children(storer, MdSchema.class, catalog)) {
            context.setContextVariable("SCHEMAOBJ", schema);
            context.setContextVariable("SCHEMA", schema.getName());
            context.setContextVariable("SCHEMAID", schema.getKey());
            capturer.captureObjects("MD_USERS", context, filters.get("MD_USERS"));
            capturer.captureObjects("MD_TABLES", context, filters.get("MD_TABLES"));
            // Indexes, constraints and triggers are captured per table with null filters, so a
            // user's filter applies only to the top-level types.
            for (MdTable table : children(storer, MdTable.class, schema)) {
                context.setContextVariable("TABLE", table.getTableName());
                context.setContextVariable("TABLEID", table.getKey());
                // PER_CONTEXT tells the next MD_TRIGGERS call whose triggers to capture; it is
                // overwritten with MD_VIEWS in the view loop.
                context.setContextVariable("PER_CONTEXT", "MD_TABLES");
                capturer.captureObjects("MD_INDEXES", context, null);
                capturer.captureObjects("MD_CONSTRAINTS", context, null);
                capturer.captureObjects("MD_TRIGGERS", context, null);
            }
            capturer.captureObjects("MD_VIEWS", context, filters.get("MD_VIEWS"));
            for (MdView view : children(storer, MdView.class, schema)) {
                context.setContextVariable("VIEW", view.getViewName());
                context.setContextVariable("VIEWID", view.getKey());
                // TABLE and TABLEID still hold the last table here; PER_CONTEXT is what separates
                // view triggers from table triggers.
                context.setContextVariable("PER_CONTEXT", "MD_VIEWS");
                capturer.captureObjects("MD_TRIGGERS", context, null);
            }
            capturer.captureObjects("MD_STORED_PROGRAMS", context, filters.get("MD_STORED_PROGRAMS"));
        }
        // Groups are captured once per catalog, after all of its schemas, while the context still
        // holds the last schema's variables.
        capturer.captureObjects("MD_GROUPS", context, filters.get("MD_GROUPS"));
    }

    /** The stored objects of a type whose parent is the given object. */
    public static <T extends MdObject> List<T> children(MigrationStorer storer, Class<T> type, MdObject parent) {
        // Scans every stored object of the type on each call, so the nested printing loops grow
        // with the product of the object counts. Results follow the storer's order.
        List<T> children = new ArrayList<T>();
        for (T object : storer.getStoredObjects(type)) {
            // The parent's key must be non-null, because equals is called on it; objects with a
            // null parent id never match.
            if (parent.getKey().equals(object.getParentId())) {
                children.add(object);
            }
        }
        return children;
    }

    private static void capture(String dumpFolder, List<String> databases) throws Exception {
        MigrationPlugin plugin = pluginForDump(new File(dumpFolder));
        // Without a plug-in the job stops with status 2 before anything is captured.
        if (plugin == null) {
            System.err.println("no .ocp file naming a SQL Server version in " + dumpFolder);
            System.exit(2);
        }
        System.out.println("Captured by " + plugin.getPluginName() + " from " + dumpFolder + ":");
        // An empty filter map makes filters.get return null for every type, so nothing is filtered
        // out.
        MigrationStorer storer = captureOffline(plugin, new File(dumpFolder), databases,
                new HashMap<String, MigrationObjectFilter>());
        PrintStream out = System.out;
        for (MdCatalog catalog : storer.getStoredObjects(MdCatalog.class)) {
            out.println("catalog " + catalog.getCatalogName());
            for (MdSchema schema : children(storer, MdSchema.class, catalog)) {
                out.println("  schema " + schema.getName());
                for (MdUser user : children(storer, MdUser.class, schema)) {
                    out.println("    user " + user.getUsername());
                    for (MdUserPrivilege grant : children(storer, MdUserPrivilege.class, user)) {
                        // A grant holds only a privilege id; the privilege text is looked up in
                        // the storer and printed on a single line.
                        out.println("      privilege " + oneLine(
                                ((MdPrivilege) storer.getStoredObject(grant.getPrivilegeId())).getNativeSql()));
                    }
                }
                for (MdTable table : children(storer, MdTable.class, schema)) {
                    printTable(storer, table);
                }
                for (MdView view : children(storer, MdView.class, schema)) {
                    out.println("    view " + view.getViewName() + ": " + oneLine(view.getNativeSql()));
                    printTriggers(storer, view);
                }
                for (MdStoredProgram program : children(storer, MdStoredProgram.class, schema)) {
                    out.println("    " + program.getProgramtype().toLowerCase() + " " + program.getName() + ": "
                            + oneLine(program.getNativeSql()));
                }
                for (MdGroup role : children(storer, MdGroup.class, schema)) {
                    out.println("    role " + role.getGroupName());
                    for (MdGroupPrivilege grant : children(storer, MdGroupPrivilege.class, role)) {
                        out.println("      privilege " + oneLine(
                                ((MdPrivilege) storer.getStoredObject(grant.getPrivilegeId())).getNativeSql()));
                    }
                    for (MdGroupMember member : children(storer, MdGroupMember.class, role)) {
                        // A member is a user when it has a user id, otherwise a group found
                        // through its group member id; the cast below relies on that.
                        MdObject who = storer.getStoredObject(member.getUserId() != null ? member.getUserId()
                                : member.getGroupMemberId());
                        out.println("      member " + (who instanceof MdUser ? ((MdUser) who).getUsername()
                                : ((MdGroup) who).getGroupName()));
                    }
                }
            }
        }
        out.println("Data move:");
        // The cast requires the chosen plug-in to extend AbstractMigrationPlugin, which mapColumn
        // needs.
        AbstractMigrationPlugin dataTypes = (AbstractMigrationPlugin) plugin;
        Offline3rdPartyPrintStream script = new Offline3rdPartyPrintStream(out);
        // Covers every stored table across all captured catalogs, not just one schema.
        for (MdTable table : storer.getStoredObjects(MdTable.class)) {
            List<MdColumn> columns = children(storer, MdColumn.class, table);
            // The parent of a table is its schema, which supplies the schema.table target name.
            MdSchema schema = (MdSchema) storer.getStoredObject(table.getParentId());
            plugin.getDataExportCommmand(table.getQualifiedName(), columns.toArray(new MdColumn[0]),
                    schema.getName() + "." + table.getTableName(), script);
            for (MdColumn column : columns) {
                // A null mapping is printed as "(no Oracle type)"; otherwise the mapped type and
                // the SQL*Loader field text are printed.
                MdColumn target = dataTypes.mapColumn(column);
                out.println("  " + column.getColumnName() + " -> " + (target == null ? "(no Oracle type)"
                        : typeOf(target) + " " + plugin.formatSQLLoaderColumn(column, target)));
            }
        }
    }

    private static void printTable(MigrationStorer storer, MdTable table) {
        System.out.println("    table " + table.getTableName());
        for (MdColumn column : children(storer, MdColumn.class, table)) {
            // For example, varchar with precision 20, no scale, nullable "N" and default ('x')
            // prints as "column NAME varchar(20) not null default ('x')". Only "N" adds not null,
            // and an empty default is left out.
            System.out.println("      column " + column.getColumnName() + " " + typeOf(column)
                    + ("N".equals(column.getNullable()) ? " not null" : "")
                    + (column.getDefaultValue() != null && column.getDefaultValue().length() > 0
                            ? " default " + column.getDefaultValue() : "")
                    + (column instanceof MdIdentityColumn ? " identity" : ""));
        }
        for (MdIndexe index : children(storer, MdIndexe.class, table)) {
            System.out.println("      index " + index.getIndexName() + " " + index.getIndexType());
        }
        // The constraint text is appended only when it is present.
        for (MdConstraint constraint : children(storer, MdConstraint.class, table)) {
            System.out.println("      constraint " + constraint.getName() + " " + constraint.getConstraintType()
                    + (constraint.getConstraintText() != null ? " " + constraint.getConstraintText() : ""));
        }
        // Table triggers are printed after the indexes and constraints, at the same indent.
        printTriggers(storer, table);
    }

    private static void printTriggers(MigrationStorer storer, MdObject parent) {
        for (MdTrigger trigger : children(storer, MdTrigger.class, parent)) {
            System.out.println("      trigger " + trigger.getTriggerName() + ": " + oneLine(trigger.getNativeSql()));
        }
    }

    private static String typeOf(MdColumn column) {
        // Precision 10 and scale 2 on decimal give "decimal(10,2)"; a scale without a precision is
        // ignored, and no precision gives the bare type name.
        return column.getColumnType() + (column.getPrecision() == null ? "" : "(" + column.getPrecision()
                + (column.getScale() == null ? "" : "," + column.getScale()) + ")");
    }

    private static String oneLine(Object text) {
        // Collapses each run of whitespace, line breaks included, into one space. "select *\n
        // from t " becomes "select * from t", and a null value prints as "null".
        return String.valueOf(text).replaceAll("\\s+", " ").trim();
    }
}
