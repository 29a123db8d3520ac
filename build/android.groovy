// Runs in Maven's initialize phase (gmavenplus). Plain Maven knows nothing of Android, so this
// step does what the Android build tools would:
// 1. unpacks every AAR dependency and puts its classes.jar on the class paths in its place;
// 2. compiles the project's resources with those of the AARs through Debian's aapt into
//    com.melvinia.beacon.ui.R and a resource package (target/resources.ap_);
// 3. gives each AAR's package an R whose nested classes extend the project's, so library code
//    finds its ids (androidx.fragment keeps its hand-written R$id);
// 4. tells Robolectric where the manifest and the resource package are.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def appPackage = 'com.melvinia.beacon.ui'
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def gen = new File(target, 'generated-sources/r')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def resourceApk = new File(target, 'resources.ap_')

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

// aapt 10 predates a few aapt2-only forms that some AARs use; these rewrites keep their meaning.
def fixForAapt = { File res ->
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def dir = f.parentFile.name
        def text = f.getText('UTF-8')
        def fixed = text
        if (dir.startsWith('values')) {
            fixed = fixed.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
            fixed = fixed.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        } else if (dir.startsWith('layout')) {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

def unzip = { File zip, File dir ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def resDirs = [new File(project.basedir, 'src/main/res')]
def libraryPackages = new TreeSet<String>()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        unzip(a.file, dir)
        if (new File(dir, 'res').isDirectory()) fixForAapt(new File(dir, 'res'))
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    a.file = classes
    a.artifactHandler = jarHandler
    if (a.scope != 'test') {
        if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
        def found = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        if (found.find()) libraryPackages << found.group(1)
    }
}

gen.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', manifest.path, '-I', project.properties['android.framework'],
               '-J', gen.path, '-F', resourceApk.path]
resDirs.findAll { it.isDirectory() }.each { command += ['-S', it.path] }
def process = command.execute()
def output = new StringBuffer()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n$output")
}

// The project's R: nested classes open for the library Rs to extend; the fields stay constants.
def appR = new File(gen, appPackage.replace('.', '/') + '/R.java')
appR.setText(appR.getText('UTF-8').replace('public static final class', 'public static class'), 'UTF-8')
def types = (appR.text =~ /public static class (\w+)/).collect { it[1] }
libraryPackages.findAll { it && it != appPackage }.each { pkg ->
    def body = types.findAll { !(pkg == 'androidx.fragment' && it == 'id') }.collect {
        "    public static final class $it extends ${appPackage}.R.$it {}"
    }.join('\n')
    def file = new File(gen, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.setText("package $pkg;\n\npublic final class R {\n$body\n}\n", 'UTF-8')
}
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-config/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.setText("""android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${resourceApk.absolutePath}
android_custom_package=$appPackage
""", 'UTF-8')
