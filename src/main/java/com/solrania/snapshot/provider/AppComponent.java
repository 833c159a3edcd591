package com.solrania.snapshot.provider;

import android.content.Context;

import com.solrania.snapshot.data.AppDatabase;
import com.solrania.snapshot.repository.Keystore;
import com.solrania.snapshot.repository.SharedPref;
import com.solrania.snapshot.view.AppToast;

import javax.inject.Singleton;

import dagger.Component;

import retrofit2.Retrofit;

/**
 * Application-wide objects. A Java interface, so Kotlin callers may read each one as a property
 * (sharedPref) or through its getter (getSharedPref()).
 */
@Singleton
@Component(modules = {AndroidModule.class, NetworkModule.class})
public interface AppComponent {
  SharedPref getSharedPref();

  Context getAppContext();

  Retrofit getRetrofit();

  Retrofit getMapiRetrofit();

  Retrofit getSnapshotRetrofit();

  Retrofit getUploadRetrofit();

  Retrofit getMockRetrofit();

  Keystore getKeystore();

  AppToast getToast();

  AppDatabase getDatabase();
}
