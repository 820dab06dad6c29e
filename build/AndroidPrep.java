/*
 * Prepares Android library archives and resources for the build, with two modes picked by the
 * first argument. The aars mode runs the jetifier over each library archive into a sibling folder,
 * unpacks each result and pours the classes of every jar it contains into one shared folder. The
 * aapt mode treats each folder the aars mode left behind as one library. It merges their manifests
 * into the app's own, copies all assets into one tree and runs the external aapt tool to write
 * R.java sources and a resource package. The aars mode must therefore run before the aapt mode.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by maven-antrun-plugin (java sourcefile=..., plugin class path = jetifier).
 *   AndroidPrep aars <aarFilesDir> <unpackDir> <classesDir> [<skipAarsAlsoIn>]
 *       jetify every *.aar in aarFilesDir, unpack each into unpackDir/<name>/,
 *       and unzip its classes.jar and libs/*.jar into classesDir.
 *   AndroidPrep aapt <basedir> <unpackDir> <outDir> <frameworkRes> [<ownExtraPackages a:b>]
 *       run Debian's aapt over the app res + every unpacked AAR res, writing
 *       R.java (app package, the given own packages, every AAR package with resources), resources.ap_, merged assets.
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    // Optional trailing arguments default to null (no skip folder) and the empty string (no own
    // extra packages).
    if (a[0].equals("aars")) aars(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]), a.length > 4 ? Paths.get(a[4]) : null);
    else if (a[0].equals("aapt")) aapt(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]), a[4], a.length > 5 ? a[5] : "");
    else throw new IllegalArgumentException(a[0]);
  }

  static void aars(Path in, Path unpack, Path classes, Path skipIfIn) throws Exception {
    // A missing input folder is not an error: nothing is jetified or unpacked.
    if (!Files.isDirectory(in)) return;
    List<Path> aars;
    // Archives are sorted by path, so the order of unpacking, and which class file wins when jars
    // overlap, is repeatable. An archive whose file name also exists in the skip folder is left
    // out entirely.
    try (Stream<Path> s = Files.list(in)) { aars = s.filter(p -> p.toString().endsWith(".aar"))
        .filter(p -> skipIfIn == null || !Files.exists(skipIfIn.resolve(p.getFileName()))).sorted().collect(Collectors.toList()); }
    // Jetified copies live next to the unpack folder; for example, unpack target/aars gives
    // target/aars-jetified.
    Path jet = unpack.resolveSibling(unpack.getFileName() + "-jetified");
    Files.createDirectories(jet);
    Set<FileMapping> todo = new LinkedHashSet<>();
    for (Path p : aars) {
      Path out = jet.resolve(p.getFileName());
      // An archive is re-jetified only when its output is missing or older than its input, so
      // unchanged archives skip the transform on repeat builds.
      if (!Files.exists(out) || Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(p)) < 0)
        todo.add(new FileMapping(p.toFile(), out.toFile()));
    }
    if (!todo.isEmpty()) {
      long t = System.currentTimeMillis();
      Processor proc = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
          false, false, true, false, false, null,
          com.android.tools.build.jetifier.processor.TimestampsPolicy.Companion.getNOW());
      // One processor, built from the jetifier's default config, transforms all stale archives in
      // a single batch.
      proc.transform2(todo, true, false);
      System.out.println("[android-prep] jetified " + todo.size() + " aar(s) in " + (System.currentTimeMillis() - t) + " ms");
    }
    Files.createDirectories(classes);
    for (Path p : aars) {
      String name = p.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = unpack.resolve(name);
      // The jetified copy is unpacked, not the original; every listed archive must have one, from
      // this run or an earlier one.
      unzip(jet.resolve(p.getFileName()), dir);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
      // All jars share one classes folder and replace existing files, so a class present in
      // several jars ends up as the copy from the last jar unpacked.
      for (Path j : jars) unzip(j, classes);
    }
    System.out.println("[android-prep] unpacked " + aars.size() + " aar(s) from " + in + " into " + classes);
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Signature files and manifests under META-INF are not extracted, so the merged jars leave
        // none of them in the shared output.
        if (e.getName().startsWith("META-INF/") && (e.getName().endsWith(".SF") || e.getName().endsWith(".RSA") || e.getName().endsWith("MANIFEST.MF"))) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path lands outside dest, such as one starting with ../, is
        // skipped rather than written.
        if (!t.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(t); continue; }
        // Parent folders are made here because a zip need not list directory entries before the
        // files in them.
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void aapt(Path base, Path unpack, Path out, String frameworkRes, String ownPackages) throws Exception {
    Path gen = out.resolve("gen"), assets = out.resolve("assets");
    Files.createDirectories(gen); Files.createDirectories(assets);
    List<Path> libs;
    // Each subfolder of the unpack folder counts as one library. Sorting keeps the -S order and
    // the asset overlay order stable.
    try (Stream<Path> s = Files.list(unpack)) { libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    Path merged = mergeManifests(base, libs, out.resolve("AndroidManifest.xml"));
    // The -m flag writes R.java into package folders under gen. The --auto-add-overlay flag lets
    // library resources add names the app does not define.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", merged.toString(),
        "-I", frameworkRes, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
        "-S", base.resolve("src/main/res").toString()));
    // App assets are copied first, so library assets copied later replace app files that have the
    // same relative path.
    if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);
    Set<String> pkgs = new TreeSet<>();
    // Splitting the empty default gives one empty string, which is dropped. The TreeSet sorts and
    // removes duplicates; for example, own b:a plus library package a gives a:b.
    for (String own : ownPackages.split(":")) if (!own.isEmpty()) pkgs.add(own);
    for (Path d : libs) {
      // An empty res folder is not passed to aapt.
      if (Files.isDirectory(d.resolve("res")) && Files.list(d.resolve("res")).findAny().isPresent()) {
        cmd.add("-S"); cmd.add(d.resolve("res").toString());
      }
      if (Files.isDirectory(d.resolve("assets"))) copyTree(d.resolve("assets"), assets);
      Path rtxt = d.resolve("R.txt");
      // A library gets its package added only when its R.txt is non-empty. The package is read
      // from the first package attribute found in its manifest text.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        String m = Files.readString(d.resolve("AndroidManifest.xml"));
        java.util.regex.Matcher mm = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
        if (mm.find()) pkgs.add(mm.group(1));
      }
    }
    // When there are no packages, the flag is left out altogether.
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    cmd.add("-A"); cmd.add(assets.toString());
    System.out.println("[android-prep] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    // aapt's output goes straight to the build console through inheritIO; a non-zero exit fails
    // the build and reports the exit code.
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed: exit " + p.exitValue());
  }


  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  /** Very small manifest merger: app manifest + every library's application children and uses-permission. */
  static Path mergeManifests(Path base, List<Path> libs, Path out) throws Exception {
    javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    // Namespace awareness lets android:name and tools attributes be matched by namespace URI
    // rather than by prefix.
    f.setNamespaceAware(true);
    org.w3c.dom.Document app = f.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
    org.w3c.dom.Element root = app.getDocumentElement();
    String pkg = root.getAttribute("package");
    Properties ph = new Properties();
    Path phFile = base.resolve("src/main/manifest-placeholders.properties");
    // Placeholder values come from an optional properties file. applicationId is always set to the
    // app manifest's package, overriding any value in the file.
    if (Files.exists(phFile)) try (Reader r = Files.newBufferedReader(phFile)) { ph.load(r); }
    ph.setProperty("applicationId", pkg);
    org.w3c.dom.Element appEl = (org.w3c.dom.Element) root.getElementsByTagName("application").item(0);
    for (Path d : libs) {
      Path m = d.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      org.w3c.dom.Document lib = f.newDocumentBuilder().parse(m.toFile());
      org.w3c.dom.Element lroot = lib.getDocumentElement();
      for (org.w3c.dom.Node n = lroot.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof org.w3c.dom.Element)) continue;
        org.w3c.dom.Element e = (org.w3c.dom.Element) n;
        // A library permission is copied only when the app root has no uses-permission with the
        // same android:name; added permissions go before the application element.
        if (e.getTagName().equals("uses-permission") && find(root, "uses-permission", e.getAttributeNS(ANDROID_NS, "name")) == null)
          root.insertBefore(app.importNode(e, true), appEl);
        if (e.getTagName().equals("application"))
          for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof org.w3c.dom.Element)) continue;
            org.w3c.dom.Element ce = (org.w3c.dom.Element) c;
            // Components match on tag plus android:name. An unmatched one is copied whole; a
            // matched one only gains the library's direct children that it lacks by the same test,
            // one level deep. Elements with no android:name match each other by tag alone, since
            // both read as empty.
            org.w3c.dom.Element existing = find(appEl, ce.getTagName(), ce.getAttributeNS(ANDROID_NS, "name"));
            if (existing == null) appEl.appendChild(app.importNode(ce, true));
            else for (org.w3c.dom.Node cc = ce.getFirstChild(); cc != null; cc = cc.getNextSibling())
              if (cc instanceof org.w3c.dom.Element && find(existing, ((org.w3c.dom.Element) cc).getTagName(),
                  ((org.w3c.dom.Element) cc).getAttributeNS(ANDROID_NS, "name")) == null)
                existing.appendChild(app.importNode(cc, true));
          }
      }
    }
    // Removes every tools-namespace attribute and the xmlns:tools declaration from the whole tree
    // before serializing.
    stripTools(root);
    javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
    StringWriter sw = new StringWriter();
    t.transform(new javax.xml.transform.dom.DOMSource(app), new javax.xml.transform.stream.StreamResult(sw));
    String xml = sw.toString();
    // Placeholders are replaced in the serialized text, not the DOM, and an unknown name becomes
    // empty. For example, ${applicationId}.provider with package a.b gives a.b.provider.
    // quoteReplacement keeps $ and backslashes in values literal.
    java.util.regex.Matcher mm = java.util.regex.Pattern.compile("\\$\\{([^}]+)\\}").matcher(xml);
    StringBuilder sb = new StringBuilder();
    while (mm.find()) mm.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(ph.getProperty(mm.group(1), "")));
    mm.appendTail(sb);
    Files.writeString(out, sb.toString());
    return out;
  }

  /**
   * Returns the first direct child with the given tag and android:name, or null; only one level is
   * searched.
   */
  static org.w3c.dom.Element find(org.w3c.dom.Element parent, String tag, String name) {
    for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) n).getTagName().equals(tag)
          && ((org.w3c.dom.Element) n).getAttributeNS(ANDROID_NS, "name").equals(name)) return (org.w3c.dom.Element) n;
    return null;
  }

  static void stripTools(org.w3c.dom.Element e) {
    org.w3c.dom.NamedNodeMap at = e.getAttributes();
    // The attribute map is walked backwards because it is live: removing one attribute shifts the
    // later indices, which a forward loop would then skip.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      org.w3c.dom.Node a = at.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI()) || (a.getNodeName().equals("xmlns:tools"))) e.removeAttributeNode((org.w3c.dom.Attr) a);
    }
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof org.w3c.dom.Element) stripTools((org.w3c.dom.Element) n);
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      // Files.walk yields each folder before its contents, so folders exist before files are
      // copied into them. Existing files are overwritten.
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = dst.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
