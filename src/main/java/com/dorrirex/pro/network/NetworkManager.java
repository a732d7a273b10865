/*
 * Wraps the backend's HTTP endpoints in one Retrofit client built on first use; each public call
 * enqueues a request and posts its result through mainHandler. Profile zips are fetched with
 * downloadZipFile, which writes them to a file, and are then unpacked with unzip, which runs on
 * the caller's thread.
 */
package com.dorrirex.pro.network;

import android.os.Handler;
import android.os.Looper;

import com.dorrirex.pro.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The client of the app's backend. Every answer reaches its listener on the main thread; a failed
 * call hands the listener null.
 */
public class NetworkManager {
  private static NetworkManager instance;

  private final Api api;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Synchronized so that concurrent first calls still build a single client.
   */
  public static synchronized NetworkManager get() {
    if (instance == null) {
      instance = new NetworkManager();
    }
    return instance;
  }

  /**
   * The base URL is read only here, so the "dorrirex.backend" property must be set before the
   * first get(); later changes have no effect.
   */
  private NetworkManager() {
    api = new Retrofit.Builder()
        .baseUrl(AppConfig.getBackendUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(Api.class);
  }

  public interface Listener<T> {
    void onResponse(T response);
  }

  /**
   * Paths are relative to the base URL; Gson maps each JSON body onto the declared type.
   */
  interface Api {
    @GET("code") Call<CodeResponse> getCode();

    @GET("auth") Call<AuthResponse> auth(@Query("code") String code);

    @GET("zip") Call<ZipResponse> getZipUrl(@Query("code") String code);

    @GET("android-config") Call<Boolean> checkAndroidConfig();

    @FormUrlEncoded @POST("subscription") Call<CodeResponse> buySubscription(@Field("email") String email,
        @Field("status") String status, @Field("period") String period, @Field("token") String token);

    @Streaming @GET Call<ResponseBody> download(@Url String url);
  }

  public void getCode(Listener<CodeResponse> listener) {
    enqueue(api.getCode(), listener);
  }

  public void auth(String code, Listener<AuthResponse> listener) {
    enqueue(api.auth(code), listener);
  }

  public void getZipUrl(String code, Listener<ZipResponse> listener) {
    enqueue(api.getZipUrl(code), listener);
  }

  public void checkAndroidConfig(Listener<Boolean> listener) {
    enqueue(api.checkAndroidConfig(), listener);
  }

  public void buySubscription(String email, String status, String period, String token,
      Listener<CodeResponse> listener) {
    enqueue(api.buySubscription(email, status, period, token), listener);
  }

  /** Saves the file at url as file, then runs done on the main thread; on failure file is deleted. */
  public void downloadZipFile(String url, File file, Runnable done) {
    api.download(url).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A non-success status takes the failure path, so the file is deleted and done still runs;
        // callers tell success apart by whether the file exists.
        if (!response.isSuccessful()) {
          onFailure(call, null);
          return;
        }
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
          copy(in, out);
        } catch (IOException e) {
          onFailure(call, e);
          return;
        }
        mainHandler.post(done);
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Removes a partly written or earlier file, so a failed download leaves nothing behind.
        file.delete();
        mainHandler.post(done);
      }
    });
  }

  /** Extracts every file of zipFile into dir; dir is made only once zipFile opens. */
  public void unzip(File zipFile, File dir) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
      dir.mkdirs();
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        if (entry.isDirectory()) {
          continue;
        }
        // Only the last name segment of each entry is kept, so folders inside the zip are
        // flattened into dir and files with the same name overwrite each other.
        try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
          copy(zip, out);
        }
      }
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    // On a ZipInputStream, read returns -1 at the end of the current entry, so each copy writes
    // exactly one file.
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
  }

  private <T> void enqueue(Call<T> call, Listener<T> listener) {
    call.enqueue(new Callback<T>() {
      @Override public void onResponse(Call<T> call, Response<T> response) {
        // A non-success status and a success with an empty body both reach the listener as null,
        // the same as a network failure.
        T body = response.isSuccessful() ? response.body() : null;
        mainHandler.post(() -> listener.onResponse(body));
      }

      @Override public void onFailure(Call<T> call, Throwable t) {
        mainHandler.post(() -> listener.onResponse(null));
      }
    });
  }
}
