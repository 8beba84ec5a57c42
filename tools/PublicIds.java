/*
 * Reads the committed R.java and aapt's R.txt into maps keyed by "type/name", each holding the
 * integer id. The first argument picks the mode: "public" writes a public.xml from the two maps
 * and the scanned resource directories, and any other value runs the comparison. Both maps are
 * TreeMaps, so the report lines and the XML entries come out sorted by key.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step run by the pom (a single-file program, JDK only).
 *   public R.java R.txt public.xml RES... : pins every resource that aapt's first pass found and R.java names to R.java's id
 *   check  R.java R.txt            : fails when aapt's final ids differ from R.java's, or name a resource R.java lacks
 */
public class PublicIds {
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only single hex int fields match, so int[] fields in R.java are never read.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
    /**
     * Applied to a trimmed R.txt line such as "int string app_name 0x7f0b0001"; lines starting
     * "int[]" fail because a space must follow "int".
     */
    private static final Pattern SYMBOL = Pattern.compile("^int (\\w+) (\\w+) (\\S+)$");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, Integer> committed = readRJava(Path.of(args[1]));
        Map<String, Integer> built = readSymbols(Path.of(args[2]));
        if (args[0].equals("public")) {
            writePublic(committed, built, Path.of(args[3]), Arrays.copyOfRange(args, 4, args.length));
            return;
        }
        int faults = 0;
        // Only entries aapt produced are checked, so an id that appears only in R.java is not
        // reported.
        for (Map.Entry<String, Integer> e : built.entrySet()) {
            Integer expected = committed.get(e.getKey());
            // When R.java lacks the key, expected is null, equals returns false, and the resource
            // counts as a fault.
            if (!e.getValue().equals(expected)) {
                System.err.printf("resource %s: aapt gives 0x%08x, R.java %s%n", e.getKey(), e.getValue(),
                        expected == null ? "has none" : String.format("0x%08x", expected));
                faults++;
            }
        }
        if (faults > 0) {
            // Throwing instead of returning makes the JVM exit with a nonzero status.
            throw new IllegalStateException(faults + " resource ids differ from R.java");
        }
        System.out.println(built.size() + " resource ids match R.java");
    }

    private static Map<String, Integer> readRJava(Path file) throws IOException {
        Map<String, Integer> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(file)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            if (f.find()) {
                // Integer.decode reads the 0x prefix, so "0x7f010000" is stored as 2130771968
                // under a key such as "string/app_name".
                ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
            }
        }
        return ids;
    }

    private static Map<String, Integer> readSymbols(Path file) throws IOException {
        Map<String, Integer> ids = new TreeMap<>();
        for (String line : Files.readAllLines(file)) {
            Matcher m = SYMBOL.matcher(line.trim());
            if (m.matches()) {
                ids.put(m.group(1) + "/" + m.group(2), Integer.decode(m.group(3)));
            }
        }
        return ids;
    }

    /** Style names keep their dots in public.xml, while R.txt and R.java show them as underscores. */
    private static void addResourceNames(Path resDir, Map<String, String> names) throws IOException {
        try (Stream<Path> files = Files.walk(resDir)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Only files directly inside a directory whose name starts with "values" (for
                // example values or values-v21) are scanned. Every name="..." attribute in them is
                // collected, including the item names inside styles.
                if (!p.getParent().getFileName().toString().startsWith("values")) {
                    continue;
                }
                Matcher m = NAME.matcher(Files.readString(p));
                while (m.find()) {
                    // Maps the underscore form back to the written name, so "Theme.App" is stored
                    // under "Theme_App"; a later file overwrites an earlier one with the same key.
                    names.put(m.group(1).replace('.', '_'), m.group(1));
                }
            }
        }
    }

    private static void writePublic(Map<String, Integer> committed, Map<String, Integer> built, Path out,
            String[] resDirs) throws IOException {
        Map<String, String> names = new TreeMap<>();
        for (String dir : resDirs) {
            addResourceNames(Path.of(dir), names);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : built.keySet()) {
            Integer id = committed.get(key);
            String type = key.substring(0, key.indexOf('/'));
            String name = key.substring(key.indexOf('/') + 1);
            // Resources that R.java does not name, and all styleables, are left out of public.xml.
            if (id == null || type.equals("styleable")) {
                continue;
            }
            if (type.equals("id")) {
                // Resources of type id are also declared with an item line before their public
                // entry.
                xml.append(String.format("    <item type=\"id\" name=\"%s\"/>%n", name));
            }
            xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type,
                    names.getOrDefault(name, name), id));
        }
        Files.writeString(out, xml.append("</resources>\n"));
    }
}
