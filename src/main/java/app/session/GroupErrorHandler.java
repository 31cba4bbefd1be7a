package app.session;

import logging.Logger;

import api.client.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

/**
 * Retry rule for group-name lookups, used as a retryWhen handler.
 */
final class GroupErrorHandler extends Lambda<ObservableSource<?>> implements Function1<Throwable, ObservableSource<?>> {
  public static final GroupErrorHandler INSTANCE = new GroupErrorHandler();

  GroupErrorHandler() {
    super(1);
  }

  // Authentication failures end in an empty group, other errors retry after a delay
  @Override
  public final ObservableSource<?> invoke(Throwable error) {
    Observable<?> result;
    if (error instanceof ApiException) {
      Logger.warn("Authentication Exception, returning empty group");
      // The error ends the retries; the lookup then gives an empty group.
      result = Observable.error(error);
    } else {
      // Non-API errors resubscribe after five seconds, with no retry limit.
      result = Observable.timer(5L, TimeUnit.SECONDS);
    }
    return result;
  }
}
