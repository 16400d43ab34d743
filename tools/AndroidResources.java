/*
 * Skips each step whose result a previous run left behind: an exploded folder, a per-AAR marker, a
 * compiled zip or a matching hash of the R sources. Library resources are patched when unpacked,
 * and the manifest is filtered before linking, because the API 29 framework resources lack newer
 * attributes and service types. Committed R classes replace the generated ones for three packages,
 * and their ids are pinned through a stable-ids file so linked resources agree with them.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (JDK only, run by exec-maven-plugin): unzips the AARs, merges their classes into
 * target/classes, links resources with aapt2, compiles the libraries' R classes and writes
 * Robolectric's test_config.properties. Args: project dir, android work dir, classes dir.
 */
public class AndroidResources {
    /**
     * The app's package, also given to Robolectric as the custom package and used as the prefix of
     * every stable id.
     */
    static final String APP = "tz.co.sc.pamojameet";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // The committed R classes stand for these; aapt's are not compiled.
    static final Set<String> API29_FGS_TYPES = Set.of("dataSync", "mediaPlayback", "phoneCall", "location", "connectedDevice", "mediaProjection");
    static final Set<String> COMMITTED_R = Set.of(APP, "androidx.recyclerview", "androidx.coordinatorlayout");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath(), work = Path.of(args[1]).toAbsolutePath(),
            classes = Path.of(args[2]).toAbsolutePath();
        Path compiled = work.resolve("compiled"), rSrc = work.resolve("r-src"), assets = work.resolve("assets");
        Files.createDirectories(compiled);
        Files.createDirectories(assets);
        List<String> links = new ArrayList<>(), packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(work.resolve("aars"))) {
            // Sorting keeps the -R order and the extra package list the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("exploded").resolve(name);
            // An existing exploded folder is reused as it is, so patch runs once per AAR; deleting
            // the folder forces a fresh unzip.
            if (!Files.isDirectory(dir)) {
                unzip(aar, dir, e -> true);
                patch(dir.resolve("res"));
            }
            // This empty marker records that the AAR's jars are already in the classes dir, so
            // later runs skip unzipping them.
            Path marker = classes.resolve("META-INF/aars/" + name);
            if (!Files.exists(marker)) {
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
                // Each jar's manifest and signature files are skipped, since all jars land in one
                // folder.
                for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF")
                    && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"));
                Files.createDirectories(marker.getParent());
                Files.writeString(marker, "");
            }
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only libraries with a non-empty R.txt need an R class, and committed packages are
            // left out.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && !COMMITTED_R.contains(pkg)) packages.add(pkg);
            if (hasFiles(dir.resolve("res"))) {
                Path zip = compiled.resolve(name + ".zip");
                // A library's compiled zip is reused across runs, unlike the app's, which is
                // deleted and recompiled every time.
                if (!Files.exists(zip)) run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString());
                links.add(zip.toString());
            }
        }
        Path appZip = compiled.resolve("app.zip");
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        // The app's resources are added last, so with --auto-add-overlay they override library
        // resources of the same name.
        links.add(appZip.toString());

        Path stable = work.resolve("stable-ids.txt");
        Files.writeString(stable, stableIds(base));
        // Emptied first, so R sources of packages that are no longer linked do not linger and get
        // compiled.
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = work.resolve("resources.ap_");
        // framework-res.apk (API 29) lacks the later foreground service types (camera, microphone, ...).
        Path linkManifest = work.resolve("AndroidManifest.xml");
        // Each foregroundServiceType value is cut to the allowed types. For example,
        // "dataSync|camera" becomes "dataSync", and "camera" alone removes the attribute entirely.
        Files.writeString(linkManifest, Pattern.compile("android:foregroundServiceType=\"([^\"]*)\"").matcher(Files.readString(manifest))
            .replaceAll(m -> { String t = Arrays.stream(m.group(1).split("\\|")).filter(API29_FGS_TYPES::contains).collect(Collectors.joining("|"));
                return t.isEmpty() ? "" : "android:foregroundServiceType=\"" + t + "\""; }));
        // --non-final-ids makes the R fields non-final, and --extra-packages writes one R class
        // per listed package, all with the same ids.
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay", "--non-final-ids",
            "--manifest", linkManifest.toString(), "-I", FRAMEWORK, "--java", rSrc.toString(), "-o", apk.toString(),
            "--stable-ids", stable.toString(), "--extra-packages", String.join(":", packages)));
        for (String l : links) { cmd.add("-R"); cmd.add(l); }
        run(cmd.toArray(new String[0]));

        for (String p : COMMITTED_R) deleteTree(rSrc.resolve(p.replace('.', '/')));
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rSrc)) {
            rFiles = s.filter(p -> p.toString().endsWith(".java")).sorted().collect(Collectors.toList());
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The hash covers the file contents in sorted path order, so an unchanged set of R sources
        // skips javac.
        for (Path f : rFiles) md.update(Files.readAllBytes(f));
        String hash = HexFormat.of().formatHex(md.digest());
        Path stamp = classes.resolve("META-INF/aars/r.sha256");
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(hash)) {
            List<String> javac = new ArrayList<>(List.of("--release", "17", "-nowarn", "-d", classes.toString()));
            rFiles.forEach(f -> javac.add(f.toString()));
            // The in-process compiler returns non-zero on error. The stamp is written only after
            // success, so a failed compile is retried on the next run.
            if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
                throw new IllegalStateException("javac of R classes failed");
            Files.writeString(stamp, hash);
        }

        Path config = work.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", APP);
        try (Writer w = Files.newBufferedWriter(config)) { props.store(w, null); }
        System.out.println("AndroidResources: " + aars.size() + " AARs, " + rFiles.size() + " R classes, " + apk);
    }

    /** API > 29 framework attrs that framework-res.apk (API 29) lacks. */
    static void patch(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> values;
        try (Stream<Path> s = Files.walk(res)) {
            values = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                .collect(Collectors.toList());
        }
        for (Path f : values) {
            // Besides the lStar rename, windowSplashScreen items are deleted whole, with their
            // leading whitespace, even across lines. A file is written back only if its text
            // changed.
            String x = Files.readString(f);
            // Renamed, not dropped: ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar.
            String y = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                .replaceAll("(?s)\\s*<item name=\"android:windowSplashScreen\\w+\">.*?</item>", "");
            if (!y.equals(x)) Files.writeString(f, y);
        }
    }

    /** Pins the committed library R ids (attrs, and recyclerview's other ids) to their values. */
    static String stableIds(Path base) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The type pattern tracks the current nested class. The field pattern matches only plain
        // int fields with a decimal value, so int[] styleable arrays never match.
        Pattern type = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("public static int (\\w+) = (\\d+);");
        for (String lib : List.of("recyclerview", "coordinatorlayout")) {
            String t = null;
            for (String line : Files.readAllLines(base.resolve("src/main/java/androidx/" + lib + "/R.java"))) {
                Matcher m = type.matcher(line);
                if (m.find()) t = m.group(1);
                m = field.matcher(line);
                // All attrs of both libraries are pinned, and for recyclerview every other type
                // except styleable, whose ints are indexes, not ids. Each line goes under the
                // app's package: attr x = 2130903040 becomes "tz.co.sc.pamojameet:attr/x =
                // 0x7f030000".
                if (m.find() && ("attr".equals(t) || lib.equals("recyclerview") && !"styleable".equals(t)))
                    sb.append(APP).append(':').append(t).append('/').append(m.group(1))
                        .append(String.format(" = 0x%08x%n", Long.parseLong(m.group(2))));
            }
        }
        return sb.toString();
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Skipped are entries that normalize to a path outside the target (such as ones
                // with .. segments), folder entries, and names that keep rejects. Parent folders
                // are created per file instead.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to) || e.isDirectory() || !keep.test(e.getName())) continue;
                Files.createDirectories(out.getParent());
                // Existing files are replaced, so a class in a later jar overwrites one at the
                // same path from an earlier jar.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parent folder, so each folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void run(String... cmd) throws Exception {
        // Output goes straight to this process's console, and a non-zero exit stops the build with
        // the full command shown.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
