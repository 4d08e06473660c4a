// Run by gmavenplus-plugin (goal execute, phase generate-sources). Bindings: project, session, log.
//
// 1. Unpacks every resolved dependency of type "aar" (any scope, so Robolectric's androidx.test
//    monitor too) into target/aar/<groupId>/<artifactId>-<version>/ and swaps the artifact's file for
//    its classes.jar, with a jar artifact handler (addedToClasspath=true). maven-compiler-plugin and
//    maven-surefire-plugin build their class paths from project.getArtifacts() when they run, later
//    in the same mvn invocation, so they get classes.jar where Maven would have left the .aar out.
// 2. Runs aapt2: R.java for the app's R package (android.rPackage) and for the library packages
//    that need one, plus the resource APK (resources.ap_) that Robolectric loads.
// 3. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
// 4. Adds each stand-in library in stubs/ as a source root (stubs/server, the backend stand-in, as a
//    test source root), and turns the compile list (compile.list) into the compiler's excludes.
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.maven.artifact.handler.DefaultArtifactHandler

String prop(String name) {
    String v = session.userProperties.getProperty(name) ?: project.properties.getProperty(name)
    if (v == null) throw new IllegalStateException("property ${name} is not set in the pom")
    return v
}

File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File manifest = new File(prop('android.manifest'))
File resDir = new File(prop('android.resDir'))
File assetsDir = new File(prop('android.assetsDir'))
String rPackage = prop('android.rPackage')
String aapt = prop('aapt.executable')
File frameworkRes = new File(prop('aapt.frameworkRes'))
File genDir = new File(prop('aapt.genDir'))
File resApk = new File(prop('aapt.resourceApk'))

// ---- 1. AARs -> classes.jar on the class path ----------------------------------------------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'
jarHandler.language = 'java'
jarHandler.addedToClasspath = true

void unzip(File zip, File dir) {
    String root = dir.canonicalPath + File.separator
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(root)) throw new IllegalStateException("bad entry ${e.name} in ${zip}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}

def libraries = []   // [artifact, dir, pkg, scope] in Maven's resolution order
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}${a.classifier ? '-' + a.classifier : ''}")
    File classes = new File(dir, 'classes.jar')
    if (a.file.name.endsWith('.aar')) {
        File stamp = new File(dir, '.unpacked-from')
        String id = "${a.file.absolutePath}|${a.file.length()}|${a.file.lastModified()}"
        if (!stamp.isFile() || stamp.text != id) {
            dir.deleteDir()
            dir.mkdirs()
            unzip(a.file, dir)
            if (!classes.isFile()) {   // resource-only AAR: keep the class-path entry valid
                new ZipOutputStream(new FileOutputStream(classes)).close()
            }
            stamp.text = id
        }
        File libsDir = new File(dir, 'libs')
        if (libsDir.isDirectory() && libsDir.listFiles().any { it.name.endsWith('.jar') }) {
            throw new IllegalStateException("${a}: AAR has libs/*.jar, which this script does not put on the class path yet")
        }
        a.file = classes
        a.artifactHandler = jarHandler
    }
    def doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, 'AndroidManifest.xml'))
    libraries << [artifact: a, dir: dir, pkg: doc.documentElement.getAttribute('package'), scope: a.scope]
}

// ---- 2. aapt --------------------------------------------------------------------------------
// Only libraries that reach the app at run time contribute resources (not test-scope AARs).
def appLibs = libraries.findAll { it.scope in ['compile', 'runtime', 'provided', 'system'] }
def resDirs = [resDir] + appLibs.collect { new File(it.dir, 'res') }.findAll { it.isDirectory() && it.list().length > 0 }
// R classes are generated (same ids as the app's R) for: libraries that ship resources, every
// package whose R class is referenced from library bytecode, and android.extraRPackages
// (packages of R classes referenced from source code in this module, e.g. kankan.wheel).
def libPackages = appLibs.collect { it.pkg }.findAll { it }.unique()
def referencedR = [] as Set
appLibs.each { lib ->
    new ZipFile(new File(lib.dir, 'classes.jar')).withCloseable { z ->
        z.entries().findAll { it.name.endsWith('.class') }.each { e ->
            String text = z.getInputStream(e).withCloseable { new String(it.bytes, 'ISO-8859-1') }
            libPackages.each { pkg -> if (text.contains(pkg.replace('.', '/') + '/R$')) referencedR << pkg }
        }
    }
}
def extraPackages = (appLibs.findAll { new File(it.dir, 'res').list()?.length }.collect { it.pkg }
        + referencedR
        + prop('android.extraRPackages').split(/[\s,:]+/).findAll { it }
    ).findAll { it && it != rPackage }.unique()

// aapt writes R.java into a staging dir; only changed files are copied to genDir, so an unchanged
// resource set does not make maven-compiler-plugin recompile the whole module.
File staging = new File(target, 'android/r-staging')
staging.deleteDir()
staging.mkdirs()
resApk.parentFile.mkdirs()
// aapt 2 (Debian's aapt package ships it beside aapt): aapt 1 always gives attr the first type id
// (0x7f01), so it cannot keep the fixed ids of kankan/wheel/R.java (anim is 0x7f01 there) that
// res/values/public.xml pins. Each res dir is compiled, then linked: in aapt 2 later overlays (-R)
// win, so the last library is the base and the app's res comes last (as aapt 1's first -S won).
String aapt2 = aapt.endsWith('aapt') ? aapt + '2' : aapt
if (!frameworkRes.isFile()) {
    throw new IllegalStateException("${frameworkRes} not found: apt-get install aapt android-framework-res")
}
def runAapt = { List c ->
    log.debug(c.join(' '))
    Process proc
    try {
        proc = new ProcessBuilder(c.collect { it.toString() }).redirectErrorStream(true).start()
    } catch (IOException e) {
        throw new IllegalStateException("cannot run ${c[0]}: apt-get install aapt android-framework-res", e)
    }
    String out = proc.inputStream.getText('UTF-8')
    int rc = proc.waitFor()
    if (rc != 0) {
        log.error(out)
        throw new IllegalStateException("aapt failed with exit code ${rc}: ${c.join(' ')}")
    }
    if (out.trim()) log.info(out.trim())
}
File compiled = new File(target, 'android/compiled')
compiled.deleteDir()
compiled.mkdirs()
def zips = []
resDirs.eachWithIndex { dir, i ->
    File zip = new File(compiled, "res-${i}.zip")
    runAapt([aapt2, 'compile', '--dir', dir.path, '-o', zip.path])
    zips << zip
}
def cmd = [aapt2, 'link', '--auto-add-overlay',
           '--manifest', manifest.path,
           '-I', frameworkRes.path,
           '--java', staging.path,
           '-o', resApk.path,
           '--custom-package', rPackage]
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
if (assetsDir.isDirectory()) cmd += ['-A', assetsDir.path]
def byPriority = zips.reverse()   // lowest priority first
cmd << byPriority[0].path
byPriority.drop(1).each { cmd += ['-R', it.path] }

log.info("aapt2: ${resDirs.size()} res dirs, R for ${rPackage} + ${extraPackages.size()} library packages")
runAapt(cmd)

// sync staging -> genDir
def wanted = [] as Set
staging.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = staging.toPath().relativize(f.toPath()).toString()
    wanted << rel
    File dest = new File(genDir, rel)
    if (!dest.isFile() || dest.bytes != f.bytes) {
        dest.parentFile.mkdirs()
        dest.bytes = f.bytes
    }
}
if (genDir.isDirectory()) {
    genDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!(genDir.toPath().relativize(f.toPath()).toString() in wanted)) f.delete()
    }
}
project.addCompileSourceRoot(genDir.path)

// ---- 3. Robolectric build-system properties (binary resources) -------------------------------
File testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
def props = new Properties()
props.setProperty('android_merged_manifest', manifest.absolutePath)
props.setProperty('android_resource_apk', resApk.absolutePath)
testConfig.withOutputStream { props.store(it, 'generated by build/android-aar.groovy') }

// ---- 4. stand-ins and the compile list -------------------------------------------------------
File stubs = new File(project.basedir, 'stubs')
if (stubs.isDirectory()) {
    stubs.listFiles().findAll { it.isDirectory() }.sort().each { dir ->
        if (dir.name == 'server') project.addTestCompileSourceRoot(dir.path)
        else project.addCompileSourceRoot(dir.path)
    }
}
File compileList = new File(prop('compile.list'))
def excluded = compileList.isFile() ? compileList.readLines()*.trim().findAll { it && !it.startsWith('#') } : []
project.properties.setProperty('compile.excludes', excluded.join(','))
log.info("compile list: ${excluded.size()} files left out of the build")
// class path and source roots for build/compile_list.py, which runs javac without Maven
new File(target, 'compile-classpath.txt').text = project.artifacts
        .findAll { it.scope in ['compile', 'provided', 'system'] && it.artifactHandler.addedToClasspath }
        .collect { it.file.path }.join(File.pathSeparator)
new File(target, 'compile-roots.txt').text = project.compileSourceRoots.join('\n')
