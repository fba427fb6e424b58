// Build step run by exec-maven-plugin (JDK only): unpacks the AARs that
// copy-dependencies brought (their classes onto the class path, their res for aapt)
// and runs Debian's aapt to make R and the resource apk Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    public static void main(String[] a) throws Exception {
        // Arguments are the project base directory, the build output directory and the framework
        // resource jar that aapt links against through -I.
        Path base = Paths.get(a[0]), target = Paths.get(a[1]);
        String frameworkRes = a[2];
        List<String> res = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> mainNames = new HashSet<>();
        // Each main AAR is unpacked, and its jars are extracted into classes with its res queued
        // for aapt. Its manifest package is added to --extra-packages only when its R.txt exists
        // and is non-empty.
        for (Path aar : list(target.resolve("aars/main"))) {
            mainNames.add(aar.getFileName().toString());
            Path dir = unpack(aar, target.resolve("aars/unpacked"));
            extractJars(dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) res.add(dir.resolve("res").toString());
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // A test AAR that is also in main is skipped, so its classes go only to classes; the
        // others go to test-classes and contribute no resources.
        for (Path aar : list(target.resolve("aars/test"))) {
            if (mainNames.contains(aar.getFileName().toString())) continue;
            extractJars(unpack(aar, target.resolve("aars/unpacked")), target.resolve("test-classes"));
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites earlier output, -m writes R.java under package folders in -J, and
        // --auto-add-overlay lets AAR res add resources the project lacks. aapt prefers the
        // leftmost -S, so src/main/res wins over a same-named AAR resource.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String r : res) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        packages.add("com.norromex.show.sdk");
        // The TreeSet sorts the packages and they are joined with ':', e.g. {a.b, c.d} gives
        // "a.b:c.d"; aapt writes an R class for each of them.
        cmd.addAll(Arrays.asList("-J", gen.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt output goes to the build log, and a non-zero exit throws, which fails the build
        // step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing directory gives an empty list, so a build without test AARs still runs.
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) { s.forEach(out::add); }
        return out;
    }

    static Path unpack(Path aar, Path into) throws IOException {
        String name = aar.getFileName().toString();
        // The folder is the file name minus ".aar", e.g. lib-1.0.aar unpacks into
        // unpacked/lib-1.0; an existing folder is reused without unpacking again.
        Path dir = into.resolve(name.substring(0, name.length() - 4));
        if (!Files.isDirectory(dir)) try (InputStream in = Files.newInputStream(aar)) { unzip(in, dir); }
        return dir;
    }

    static void extractJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar is extracted before the jars in libs, so a class found in several jars keeps
        // the copy from the last one.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { s.forEach(jars::add); }
        for (Path j : jars) try (InputStream in = Files.newInputStream(j)) { unzip(in, classes); }
    }

    static void unzip(InputStream raw, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(raw))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, and everything under META-INF/,
                // are skipped.
                if (!out.startsWith(dir) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Files.copy stops at the end of the current entry, because the ZipInputStream
                // reports end of data there.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
