package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

/**
 * Reads the stored default Google sign-in account from shared preferences.
 */

public class SignInCache {

  @GuardedBy("lock") private final SharedPreferences prefs;

  private final Lock lock = new ReentrantLock();

  @GuardedBy("instanceLock")
  private static SignInCache instance;

  private static final Lock instanceLock = new ReentrantLock();

  SignInCache(Context context) {
      prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  /**
   * Lazily creates the single instance under instanceLock, so concurrent first calls still share
   * one object. It keeps the application context rather than the caller's, so an activity passed
   * in is not held for the life of the process.
   */
  public static SignInCache getInstance(Context context) {
    Preconditions.checkNotNull(context);
    instanceLock.lock();
    try {
      if (instance == null) {
          Context appContext = context.getApplicationContext();
          instance = new SignInCache(appContext);
      }
      return instance;
    }finally {
      instanceLock.unlock();
    }
  }

  /**
   * Returns null when the key is absent.
   */
  protected final String getStoredString(String key) {
    lock.lock();
    try {
      return prefs.getString(key, null);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Joins with a colon, so prefix "googleSignInAccount" and id "123" give
   * "googleSignInAccount:123".
   */
  private static final String buildKey(String prefix, String key) {
    return prefix + ":" + key;
  }

  /**
   * Two lookups: the default entry holds a user id, and the account JSON is stored under a key
   * built from that id. Returns null when the id is empty or missing, when no JSON is stored, or
   * when parsing throws JSONException.
   */
  public GoogleSignInAccount getLastSignedInAccount() {
    String userId = getStoredString("defaultGoogleSignInAccount");
    if (!TextUtils.isEmpty(userId)) {
      String str = buildKey("googleSignInAccount", userId);
      String jsonstr = getStoredString(str);
      if (jsonstr != null) {
        GoogleSignInAccount account = null;
        try {
          account = GoogleSignInAccount.zab(jsonstr);
        } catch (JSONException e) {
        }
        return account;
      }
    }
    return null;
  }
}
