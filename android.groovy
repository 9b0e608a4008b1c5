// Android steps that Maven lacks, run by gmavenplus in the initialize phase:
// each AAR's classes.jar goes on the class paths, Debian's aapt makes R and the resource apk
// (with the assets), and the Kotlin Android Extensions plugin is made loadable by the plain compiler.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def base = project.basedir
def rDir = new File(target, 'generated-sources/r')
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(rDir.path)

def unzip(File file, File dir) {
    def zip = new ZipFile(file)
    zip.entries().each { entry ->
        def out = new File(dir, entry.name)
        if (entry.directory) return
        out.parentFile.mkdirs()
        out.withOutputStream { it << zip.getInputStream(entry) }
    }
    zip.close()
}

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def resArgs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aar/${aar.groupId}.${aar.artifactId}")
    if (!dir.exists()) unzip(aar.file, dir)
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = handler
    def res = new File(dir, 'res')
    if (aar.scope == 'compile' && res.exists()) {
        resArgs += ['-S', res.path]
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

rDir.mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
            '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res", *resArgs,
            '-A', "$base/src/main/assets", '-I', '/usr/share/android-framework-res/framework-res.apk',
            '--extra-packages', packages.join(':'), '-J', rDir.path, '-F', "$target/resources.ap_"]
def process = aapt.execute()
process.consumeProcessOutput(System.out, System.err)
if (process.waitFor() != 0) throw new IllegalStateException('aapt failed')

// The plugin jar is built for kotlin-compiler-embeddable, which relocates com.intellij.
def plugin = new File(target, 'kotlin-android-extensions.jar')
if (!plugin.exists()) {
    def version = project.properties['kotlin.version']
    def jar = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/$version/kotlin-android-extensions-${version}.jar")
    def rules = new File(target, 'jarjar-rules.txt')
    rules.text = 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1\n'
    new org.pantsbuild.jarjar.Main().process(rules, jar, plugin)
}
