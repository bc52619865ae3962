package com.garsatia.server.content.servicedeploy

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import app.prefs.SharedPrefs
import app.task3.TaskManager
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater
import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.ApkInfoManager

/**
 * A seedling service app as a device has it: the cloud's service list names its service, it is installed with the
 * upk in its apk's assets and a provider that answers the seedling service action, and the system tells the package
 * receivers of the manifest.
 */
object ServiceApps {
    private val app get() = RuntimeEnvironment.getApplication()

    private var listVersion = 0

    /**
     * The cloud's service list, [services] as service id to package, stored by the config SDK and told to its state
     * listener as after a download; waits until the service list's updater has stored it. Each list is newer than the last.
     */
    fun deliverServiceList(dir: File, vararg services: Pair<String, String>) {
        val sets = services.joinToString(",") { (id, pkg) -> """{"serviceId":"$id","packageName":"$pkg","serviceCategory":0,"channelType":0}""" }
        val version = ++listVersion
        val name = ServiceInfoUpdater.getFileName()
        val file = File(dir, "${name}_$version").apply { writeText("""{"version":"$version","dataSets":[$sets]}""") }
        // the program's start subscribes the updater, on a worker thread
        val end = System.currentTimeMillis() + 10_000
        while (TangramConfigManager.configCtrl?.getExtConfigs()?.contains(name) != true && System.currentTimeMillis() < end) Thread.sleep(20)
        TangramConfigManager.configCtrl!!.configStateListener().onConfigUpdated(2, name, version, file.path)
        while (SharedPrefs.getString("service_info_version") != "$version" && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * Installs (or updates) [pkg] with [upk] as its apk's assets/weather.upk, then waits for the scan of the package to end;
     * unless [told] is false: installed while the program was down, no receiver hears of it.
     */
    fun install(pkg: String, upk: File, told: Boolean = true) {
        val apk = File(upk.parentFile, "$pkg-${System.nanoTime()}.apk")
        ZipOutputStream(apk.outputStream()).use { zip -> zip.putNextEntry(ZipEntry("assets/weather.upk")); upk.inputStream().use { it.copyTo(zip) } }
        val pm = shadowOf(app.packageManager)
        val update = runCatching { app.packageManager.getPackageInfo(pkg, 0) }.isSuccess
        val time = System.currentTimeMillis()
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1"
            lastUpdateTime = time
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path; publicSourceDir = apk.path }
        })
        val provider = ComponentName(pkg, "$pkg.SeedlingProvider")
        pm.addOrUpdateProvider(ProviderInfo().apply {
            packageName = pkg; name = provider.className; authority = "$pkg.seedling"; exported = true
            applicationInfo = app.packageManager.getApplicationInfo(pkg, 0)
            metaData = Bundle().apply { putString("oplus.seedling.provider", "$pkg.seedling") }
        })
        pm.addIntentFilterForProvider(provider, IntentFilter("com.oplus.seedling.action.SEEDLING_SERVICE"))
        if (!told) return
        broadcast(Intent(if (update) Intent.ACTION_PACKAGE_REPLACED else Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        // the scan stores the app first, then takes its upks; it has ended once the app is stored and its task is gone
        val end = System.currentTimeMillis() + 10_000
        while ((ApkInfoManager.getInstance().apkInfoService().dao.getByPackageName(pkg)?.updateTime != time ||
                TaskManager.runningTasks.containsKey(pkg)) && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** Uninstalls [pkg], if installed (its provider first, as Robolectric's package manager keeps a removed package's providers), and waits until its upks are gone. */
    fun uninstall(pkg: String) {
        if (runCatching { app.packageManager.getPackageInfo(pkg, 0) }.isFailure) return
        val pm = shadowOf(app.packageManager)
        pm.removeProvider(ComponentName(pkg, "$pkg.SeedlingProvider"))
        pm.removePackage(pkg)
        broadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))
        val end = System.currentTimeMillis() + 10_000
        while (ApkInfoManager.getInstance().repoDao.getAllByPackageName(pkg).isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** As the system hands a package broadcast to the receivers that the manifest declares for it. */
    fun broadcast(intent: Intent) {
        app.packageManager.queryBroadcastReceivers(intent, 0).forEach {
            (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
        }
    }
}
