/*
 * Content provider whose only work happens in onCreate. It first initializes LogUtils2, then
 * checks the host package against the name TinglePackageUtils returns. When the two differ, it
 * appends one new instance of each of six ServiceProxy subclasses to the shared
 * ProxyRegistry.proxies list. Every query, insert, update, delete and type lookup returns null or
 * 0, so the provider serves no data.
 */
package com.oplus.tingle.ipc.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tingle.TinglePackageUtils;
import com.oplus.tingle.ipc.ProxyRegistry;
import com.oplus.tingle.ipc.serviceproxy.app.AppInfoServiceProxy;
import com.oplus.tingle.ipc.serviceproxy.app.AppServiceProxy;
import com.oplus.tingle.ipc.serviceproxy.inner.InnerServiceProxy;
import com.oplus.tingle.ipc.serviceproxy.net.wifi.WifiServiceProxy;
import com.oplus.tingle.ipc.serviceproxy.pm.PackageServiceProxy;
import com.oplus.tingle.ipc.serviceproxy.view.ViewServiceProxy;
import com.oplus.ums.common.logger.LogUtils2;

public class TingleProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    // Runs for every host package, before the package check.
    LogUtils2.init(getContext());

    Context context = getContext();

    // Proxies are only registered outside Tingle's own package
    if (!context.getApplicationInfo().packageName.equals(TinglePackageUtils.getTinglePackageName())) {
      Application application =
          context instanceof Application ? (Application) context : (Application) context.getApplicationContext();

      // Instances are appended to the shared list, which onCreate does not clear, and the list
      // keeps the order of these adds.
      ProxyRegistry.proxies.add(new AppServiceProxy());
      ProxyRegistry.proxies.add(new PackageServiceProxy());
      ProxyRegistry.proxies.add(new AppInfoServiceProxy());
      ProxyRegistry.proxies.add(new ViewServiceProxy());
      ProxyRegistry.proxies.add(new WifiServiceProxy());
      ProxyRegistry.proxies.add(new InnerServiceProxy());
    }

    // Returns true from both branches, so start-up is always reported as successful.
    return true;
  }

  @Nullable
  @Override
  public Cursor query(
      @NonNull Uri uri,
      @Nullable String[] projection,
      @Nullable String selection,
      @Nullable String[] selectionArgs,
      @Nullable String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(
      @NonNull Uri uri,
      @Nullable ContentValues values,
      @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }
}
