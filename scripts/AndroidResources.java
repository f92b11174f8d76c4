// Build glue, run by exec-maven-plugin in generate-sources (a JDK single-file program):
// unpacks the AARs that maven-dependency-plugin listed, puts their classes on the class path,
// links the app's and the AARs' resources with Debian's aapt (v1) into com.taltetro.angui.R and
// target/app-resources.apk, writes each AAR's own R class, and tells Robolectric where all is.
// Usage: java scripts/AndroidResources.java <project dir> <app package>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The static fields base and target are set at the start of main and read by rewrite and
 * frameworkAttrs, so those methods work only after main has set them.
 */
public class AndroidResources {
    /**
     * This framework resource APK is passed to aapt with -I when linking, and is dumped once by
     * frameworkAttrs to learn which android: attributes exist.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath().normalize();
        String appPackage = args[1];
        target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        // The folder is emptied first so files unpacked from an AAR that is no longer listed do
        // not get linked again.
        deleteTree(aarDir);
        Files.createDirectories(aarDir);

        // readList gives an empty list when aars.txt is missing or blank, so a project with no
        // AARs still links its own resources.
        List<Path> aars = readList(target.resolve("aars.txt"));
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> aarPackages = new LinkedHashMap<>();
        for (Path aar : aars) {
            // Each AAR unpacks into a folder named after its file without the extension, e.g.
            // lib-1.2.aar goes to target/aar/lib-1.2.
            Path out = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, out);
            Path classes = out.resolve("classes.jar");
            // All classes.jar files unpack into the one target/classes tree, and a later AAR
            // overwrites any entry with the same path.
            if (Files.exists(classes)) unzip(classes, target.resolve("classes"));
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
            String manifest = Files.readString(out.resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // Only an AAR whose manifest has a package attribute and which ships an R.txt gets its
            // own R class later; the others give resources only. A missing AndroidManifest.xml
            // makes Files.readString throw and stops the build.
            if (m.find() && Files.exists(out.resolve("R.txt"))) aarPackages.put(out, m.group(1));
        }
        // Test AARs give only classes, unpacked into test-classes; their resources are not linked
        // and they get no R class.
        for (Path aar : readList(target.resolve("test-aars.txt"))) {
            Path out = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, out);
            Path classes = out.resolve("classes.jar");
            if (Files.exists(classes)) unzip(classes, target.resolve("test-classes"));
        }

        Path appRes = target.resolve("res");
        // The app's resources are copied into target/res so that rewrite edits the copy and never
        // src/main/res. The copy is put first in resDirs, so aapt gets it before the library
        // directories.
        deleteTree(appRes);
        Path srcRes = base.resolve("src/main/res");
        if (Files.isDirectory(srcRes)) copyTree(srcRes, appRes); else Files.createDirectories(appRes);
        resDirs.add(0, appRes);

        Set<String> frameworkAttrs = frameworkAttrs();
        for (Path res : resDirs) rewrite(res, frameworkAttrs);

        Path manifest = target.resolve("AndroidManifest.xml");
        String text = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // The package is added only when the text has no package=" anywhere. replaceFirst puts it
        // into the first <manifest tag, e.g. <manifest xmlns:android=...> becomes <manifest
        // package="app.pkg" xmlns:android=...>.
        if (!text.contains("package=\"")) text = text.replaceFirst("<manifest ", "<manifest package=\"" + appPackage + "\" ");
        // $1 is the whole <manifest ...> start tag, so the uses-sdk element lands on the line
        // right after it.
        if (!text.contains("<uses-sdk"))
            text = text.replaceFirst("(<manifest[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"34\"/>");
        Files.writeString(manifest, text);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java into package folders under the -J directory. --auto-add-overlay lets
        // resources that exist only in a later -S directory be added rather than rejected.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --output-text-symbols makes aapt write target/R.txt, which is parsed next to number the
        // library R classes.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(),
                "-F", target.resolve("app-resources.apk").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build here, before a stale or missing R.txt is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Each R.txt line is split into four fields at most. For example "int id title 0x7f0a0001"
        // maps id/title to 0x7f0a0001. A styleable line "int[] styleable X { 0x1, 0x2 }" keeps the
        // whole brace part as the value.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + "/" + f[2], f[3]);
        }
        for (Map.Entry<Path, String> e : aarPackages.entrySet()) {
            // aapt already wrote R.java for the app's own package under gen, so a library with
            // that same package is skipped rather than writing over it.
            if (e.getValue().equals(appPackage)) continue;
            writeLibraryR(gen, e.getValue(), Files.readAllLines(e.getKey().resolve("R.txt")), ids);
        }

        // The three paths come from base, which is absolute, so the properties hold absolute paths
        // whatever folder the tests run from.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("app-resources.apk") + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Each field of a library R class takes the id that the app's link gave to the same type/name,
     * so library code and app code see the same numbers. For example, library "int attr foo
     * 0x7f040001" with app attr/foo = 0x7f030005 gives "public static final int foo =
     * 0x7f030005;". A symbol missing from the app gets 0, or an empty array for int[].
     */
    static void writeLibraryR(Path gen, String pkg, List<String> lines, Map<String, String> ids) throws IOException {
        // The TreeMap orders the nested classes by type name, e.g. attr before id before
        // styleable.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than three fields, such as blank lines, have no type and name and
            // are skipped.
            if (f.length < 3) continue;
            String value = ids.get(f[1] + "/" + f[2]);
            if (value == null) value = f[0].equals("int[]") ? "{  }" : "0";
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                 .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
                 .append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        out.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    // The aapt2-only constructs that aapt v1 rejects, rewritten in place.
    static void rewrite(Path res, Set<String> frameworkAttrs) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        // This matches a -vNN qualifier at the end of the folder name or before a dash: values-v31
        // and layout-land-v30 are dropped, values-v28 is kept.
        Pattern api = Pattern.compile("-v(\\d+)(-|$)");
        for (Path dir : dirs) {
            Matcher m = api.matcher(dir.getFileName().toString());
            if (m.find() && Integer.parseInt(m.group(1)) >= 30) {
                // Only dropped folders of the app's own copy are reported; library folders are
                // deleted without a message.
                if (res.startsWith(target.resolve("res"))) System.out.println("Dropped (API 30+): " + dir.getFileName());
                deleteTree(dir);
            }
        }
        // All macros are collected from every values* file before any file is rewritten, so a
        // reference can be replaced whichever file defines it.
        Map<String, String> macros = new HashMap<>();
        // The body may not contain '<'. The trailing whitespace is part of the match, so removing
        // a definition leaves no empty line.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        Pattern androidAttr = Pattern.compile("<attr ([^>]*)name=\"android:(\\w+)\"([^>]*)/>");
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8), old = text;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                text = macro.matcher(text).replaceAll("");
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only a dimen whose value ends in % is changed, e.g. <dimen name="w">50%</dimen>
                // becomes <item name="w" type="dimen">50%</item>.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                Matcher m = androidAttr.matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String name = m.group(2);
                    // All other attributes are kept but any format is dropped. <attr
                    // name="android:textSize" format="dimension"/> gives rest "", so the result is
                    // <attr name="android:textSize"/>. An android: name that the framework lacks
                    // becomes a local attr, android_name, declared as float.
                    String rest = (" " + m.group(1) + m.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "");
                    String repl = frameworkAttrs.contains(name) ? "<attr name=\"android:" + name + "\"" + rest + "/>"
                            : "<attr name=\"android_" + name + "\" format=\"float\"/>";
                    // quoteReplacement keeps a $ or \ in the new text from being read as a group
                    // reference.
                    m.appendReplacement(sb, Matcher.quoteReplacement(repl));
                }
                m.appendTail(sb);
                text = sb.toString();
            } else {
                // Outside values folders every @id/ reference becomes @+id/, so each reference
                // also declares the id.
                text = text.replace("\"@id/", "\"@+id/");
            }
            if (!macros.isEmpty() && text.contains("@macro/")) {
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                text = sb.toString();
            }
            // A file is written only when its text changed, so untouched files keep their
            // timestamps.
            if (!text.equals(old)) Files.writeString(f, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * The names are cached in target/framework-attrs.txt and the dump runs only when that file is
     * missing. Deleting it forces a new dump.
     */
    static Set<String> frameworkAttrs() throws Exception {
        Path cache = target.resolve("framework-attrs.txt");
        if (!Files.exists(cache)) {
            // stderr is merged into stdout and the output is read to its end before waitFor, so
            // the process cannot block on a full pipe.
            Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            Set<String> names = new TreeSet<>();
            // A matching line looks like "spec resource 0x0101000e android:attr/textSize:" and
            // gives textSize.
            Pattern spec = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+):");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(line);
                    if (m.find()) names.add(m.group(1));
                }
            }
            if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed");
            Files.write(cache, names);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String text = Files.readString(file).trim();
        if (text.isEmpty()) return List.of();
        // Entries are split on the platform path separator, ':' on Unix.
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes to a path outside out and is skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                // REPLACE_EXISTING lets a second unzip into the same folder overwrite files from
                // the first.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                // relativize then toString resolves the relative part as text against to.
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(dest);
                else Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is empty by the
            // time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
