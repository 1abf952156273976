/*
 * Prepares an Android app for a plain JVM build; main runs once, in a fixed order, and each later
 * step reads files that an earlier step wrote under target. Main AARs are unpacked first,
 * collecting their rewritten res folders and each library's R.txt with its manifest package; test
 * AARs follow and contribute classes only. A single aapt run then links the app's and the
 * libraries' resources, and writeLibraryRClasses needs the merged R.txt that this run writes. The
 * Robolectric config, the hosts file and the keystores come last. Every external command goes
 * through run, so a failing tool stops the build with an IOException.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec plugin, generate-sources) with the project's folder as argument.
 * Maven puts no AAR on a class path, so this step unpacks each AAR the dependency plugin listed:
 * its classes go into target/classes (test-only AARs into target/test-classes) and its res/ is
 * linked with the app's by Debian's aapt, which writes the app's R, target/resources.ap_ and the
 * merged R.txt the libraries' R classes are written from. It also writes Robolectric's
 * test_config.properties and, for the backend stand-in in stubs/, a hosts file naming every
 * placeholder host the app calls and a self-signed certificate for them.
 */
public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * writeLibraryRClasses writes no R for a library that declares this package, and the
     * Robolectric config names it as the custom package.
     */
    static final String PACKAGE = "com.lanravik.app";

    public static void main(String[] args) throws Exception {
        // args[0] is required; without it the array access throws before anything is written.
        Path base = Path.of(args[0]).toAbsolutePath().normalize();
        Path target = base.resolve("target");
        List<Path> mainAars = list(target.resolve("aars-main.txt"));
        List<Path> testAars = list(target.resolve("aars-test.txt"));
        // An AAR on both lists counts as main only, so it is unpacked once and its classes land in
        // target/classes rather than target/test-classes.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        // The app's res goes first: with several -S folders aapt takes the first match from left
        // to right, so an app resource wins over a library resource of the same name.
        resDirs.add(base.resolve("src/main/res"));
        // Insertion order follows the AAR order; keys are R.txt paths and values are the package
        // each library's R class is written into.
        Map<Path, String> rTexts = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, target.resolve("aar"), target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                rewriteResources(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
            }
            Path rText = dir.resolve("R.txt");
            // A missing or empty R.txt means no R class is generated, and the manifest is then not
            // read at all.
            if (Files.exists(rText) && Files.size(rText) > 0) {
                rTexts.put(rText, manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        // Test-only AARs add classes only; their res is never passed to aapt.
        for (Path aar : testAars) {
            unpack(aar, target.resolve("aar"), target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // -m makes package folders under -J, --auto-add-overlay lets later -S folders add
        // resources that are not in earlier ones, and --no-crunch leaves images unprocessed.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK));
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        // --output-text-symbols makes aapt write R.txt into target/aapt, the merged table that
        // writeLibraryRClasses reads next; -F writes the resource package that the Robolectric
        // config points to.
        aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString()));
        run(aapt);
        writeLibraryRClasses(symbols.resolve("R.txt"), rTexts, gen);

        // Robolectric looks this file up on the test class path, so it is written under
        // test-classes in the com/android/tools folder.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + PACKAGE + "\n");

        prepareStandIn(base, target.resolve("stub"));
    }

    static List<Path> list(Path classpathFile) throws IOException {
        String text = Files.readString(classpathFile).trim();
        List<Path> paths = new ArrayList<>();
        if (!text.isEmpty()) {
            // The list is one string joined by the platform's path separator. trim drops a
            // trailing newline, and an empty file gives an empty list, since splitting an empty
            // string would yield one empty path. A missing file throws.
            for (String entry : text.split(java.io.File.pathSeparator)) {
                paths.add(Path.of(entry));
            }
        }
        return paths;
    }

    /** Extracts the AAR into its own folder and copies its classes (and libs/*.jar) into classes. */
    static Path unpack(Path aar, Path aarRoot, Path classes) throws IOException {
        // The folder is named from the file name alone, e.g. lib.aar unpacks to target/aar/lib.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarRoot.resolve(name);
        // Cleared first so files from an earlier build of the same AAR don't linger.
        deleteTree(dir);
        // The stream is closed by the ZipInputStream that extract opens in try-with-resources.
        extract(Files.newInputStream(aar), dir);
        // classes.jar comes first, then every jar in libs. Jars that don't exist are filtered out,
        // e.g. for an AAR with only resources. All of them extract into the one shared folder with
        // replacement, so a later jar's entry overwrites an earlier one with the same path.
        try (Stream<Path> jars = Stream.concat(Stream.of(dir.resolve("classes.jar")),
                Files.isDirectory(dir.resolve("libs")) ? Files.list(dir.resolve("libs")) : Stream.empty())) {
            for (Path jar : jars.filter(Files::exists).collect(Collectors.toList())) {
                extract(Files.newInputStream(jar), classes);
            }
        }
        return dir;
    }

    static void extract(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Names are resolved and normalized, so an entry climbing out with .. fails the
                // startsWith test and is skipped rather than written outside into.
                Path out = into.resolve(entry.getName()).normalize();
                // Jar manifests are skipped, so the many jars extracted into one folder leave none
                // of theirs behind.
                if (!out.startsWith(into) || entry.getName().equals("META-INF/MANIFEST.MF")) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // A zip need not list its directories, so each file's parent folder is made
                    // first.
                    Files.createDirectories(out.getParent());
                    // Copying from the ZipInputStream reads only the current entry's bytes.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts every path before its parent (a/b sorts after a), so contents are
            // deleted before the folder that holds them, which Files.delete requires.
            for (Path p : walk.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }

    /**
     * Non-greedy with DOTALL, so each declare-styleable block matches on its own even when it
     * spans lines.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches an android: attr that is either self-closing or has a body, such as enum items, up
     * to its first </attr>; group 1 is the name.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile(
            "<attr\\b[^>]*?name=\"(android:[^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * The backreference makes the end tag match the opening tag's name; a self-closing tag ends at
     * the first />.
     */
    static final Pattern NEWER_TAGS = Pattern.compile(
            "<(macro|overlayable|staging-public-group|staging-public-group-final)\\b.*?(/>|</\\1>)", Pattern.DOTALL);

    /**
     * aapt v1 rejects some aapt2 syntax of newer AARs; a copy is rewritten without changing its
     * meaning: value ids as items, android: attributes in styleables without format or enum (and
     * once each), forward @id references in layouts as @+id, aapt2-only tags dropped.
     */
    static void rewriteResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            // Paths are collected before any rewrite, so no file changes while the walk is open.
            files = walk.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // This is the file's own folder name, so qualified folders such as values-v21 or
            // layout-land match by prefix.
            String folder = file.getParent().getFileName().toString();
            String text = Files.readString(file);
            String out = text;
            if (folder.startsWith("values")) {
                out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                out = NEWER_TAGS.matcher(out).replaceAll("");
                // seen is created anew for each styleable, so a repeated android: attribute is
                // kept once per block: two android:text entries become one bare <attr
                // name="android:text"/> followed by an empty string.
                out = replace(STYLEABLE, out, styleable -> {
                    Set<String> seen = new LinkedHashSet<>();
                    return replace(ANDROID_ATTR, styleable.group(),
                            attr -> seen.add(attr.group(1)) ? "<attr name=\"" + attr.group(1) + "\"/>" : "");
                });
            } else if (folder.startsWith("layout")) {
                // A layout may refer to an id declared further down; @+id makes aapt create the id
                // at its first use.
                out = out.replace("\"@id/", "\"@+id/");
            }
            // Files that need no change are left untouched.
            if (!out.equals(text)) Files.writeString(file, out);
        }
    }

    static String replace(Pattern pattern, String text, java.util.function.Function<Matcher, String> with) {
        Matcher m = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // quoteReplacement keeps any $ or \ in the produced text literal instead of treating
            // them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(with.apply(m)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package attribute in the manifest; without one the library's R has no
        // package, so the build stops.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** Writes each library's R from its own R.txt, with the ids aapt gave in the merged R.txt. */
    static void writeLibraryRClasses(Path merged, Map<Path, String> rTexts, Path gen) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(merged)) {
            // Each line splits into Java type, resource type, name and value. The limit of 4 keeps
            // an array value whole, e.g. "int[] styleable Foo { 0x1, 0x2 }" gives the key
            // "styleable Foo" with the value "{ 0x1, 0x2 }".
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], line);
        }
        Map<String, Map<String, Set<String>>> packages = new LinkedHashMap<>();
        for (Map.Entry<Path, String> e : rTexts.entrySet()) {
            if (e.getValue().equals(PACKAGE)) continue;
            // Libraries that share a package fill one map, so together they end up in a single R
            // class.
            Map<String, Set<String>> types = packages.computeIfAbsent(e.getValue(), k -> new LinkedHashMap<>());
            for (String line : Files.readAllLines(e.getKey())) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                // The merged line supplies aapt's id; a symbol missing from the merged table falls
                // back to the library's own line and value.
                String[] m = values.getOrDefault(parts[1] + " " + parts[2], line).split(" ", 4);
                // A TreeSet per resource type sorts the fields and drops identical lines repeated
                // across libraries; each type becomes a nested class such as R.string.
                types.computeIfAbsent(m[1], k -> new TreeSet<>())
                        .add("public static " + m[0] + " " + m[2] + " = " + m[3] + ";");
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> p : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> type : p.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String field : type.getValue()) sb.append("    ").append(field).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            // e.g. package a.b lands in gen/a/b/R.java.
            Path file = gen.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        }
    }

    /**
     * The app calls https://api.NAME.example/... hosts; the tests' and the start command's JVM
     * resolves them to this machine through this hosts file (-Djdk.net.hosts.file), and trusts the
     * stand-in's certificate through trust.p12.
     */
    static void prepareStandIn(Path base, Path stub) throws Exception {
        // A TreeSet keeps host names unique and sorted, so the SAN string stays the same across
        // builds until the sources change, which the check below relies on.
        Set<String> hosts = new TreeSet<>();
        try (Stream<Path> walk = Files.walk(base.resolve("src/main/java"))) {
            for (Path file : walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("https://([a-z0-9.-]+\\.example)").matcher(Files.readString(file));
                while (m.find()) hosts.add(m.group(1));
            }
        }
        Files.createDirectories(stub);
        // Rewritten on every build. With jdk.net.hosts.file set, the JDK resolves names from this
        // file alone, so the machine's own host name is listed too so that getLocalHost still
        // resolves.
        Files.writeString(stub.resolve("hosts"), "127.0.0.1 localhost " + InetAddress.getLocalHost().getHostName()
                + " " + String.join(" ", hosts) + "\n", StandardCharsets.UTF_8);
        // e.g. hosts api.a.example and api.b.example give
        // dns:api.a.example,dns:api.b.example,dns:localhost,ip:127.0.0.1.
        String san = hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",dns:localhost,ip:127.0.0.1";
        Path server = stub.resolve("server.p12");
        Path list = stub.resolve("hosts.txt");
        // The existing key pair is reused only while the recorded SAN list matches; any added or
        // removed host forces a new certificate.
        if (Files.exists(server) && Files.exists(list) && Files.readString(list).equals(san)) return;
        // keytool refuses an alias that already exists in a keystore, so both stores are removed
        // before they are made again.
        Files.deleteIfExists(server);
        Files.deleteIfExists(stub.resolve("trust.p12"));
        // Uses the keytool of the JDK that runs this step.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        run(List.of(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=backend stand-in", "-ext", "SAN=" + san,
                "-keystore", server.toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
        // The certificate is exported and then imported into a separate trust store, which holds
        // no private key.
        run(List.of(keytool, "-exportcert", "-alias", "backend", "-keystore", server.toString(),
                "-storepass", "changeit", "-file", stub.resolve("server.cer").toString()));
        run(List.of(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", stub.resolve("server.cer").toString(),
                "-keystore", stub.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
        // Written last: if any keytool run fails, run throws before this line, so the next build
        // generates the stores again.
        Files.writeString(list, san);
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to the build log; a non-zero exit becomes an
        // IOException naming the command.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}
