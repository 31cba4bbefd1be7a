/*
 * Kotlin function object with no arguments. It builds a download fragment wired to the download
 * controller that ServiceProvider returns for the stored context. ContentTabs creates one per
 * getTabs call, for the content tab.
 */
package app.maincontent;

import android.content.Context;

import androidx.fragment.app.Fragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.teamcontent.DownloadFragment;

import discovery.ServiceProvider;

final class ContextFragmentFactory extends Lambda<Fragment> implements Function0<Fragment> {
    final Context context;

    @Override
    public final Fragment invoke() {
        return DownloadFragment.Companion.create(ServiceProvider.INSTANCE.getDownloadController(this.context));
    }

    ContextFragmentFactory(Context context) {
        super(0);
        this.context = context;
    }
}
