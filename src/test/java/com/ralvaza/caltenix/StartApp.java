package com.ralvaza.caltenix;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralvaza.caltenix.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StandIn;
import testing.AppFixture;
import viewmodel.MainViewModelProvider;

/**
 * Starts the app the way Android does, against the stand-in server: `mvn -q test -Dtest=StartApp`.
 * With -Demail= and -Dpassword= it starts signed in as that user. Prints the screen shown and
 * saves it as target/screen.png: the session state (LOGIN, QUADANIA, CONTENT or FLYAWAY_KIT), the
 * screen's fragment and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            String email = System.getProperty("email");
            // Without -Demail, the app starts signed out.
            if (email != null) {
                AppFixture.signIn(standIn, email, System.getProperty("password", ""));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // This waits until a screen is placed in hostContent.
            AppFixture.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.hostContent) != null, 10000);
            // Lets the screen's first server answers arrive.
            long end = System.currentTimeMillis() + 3000;
            AppFixture.idleUntil(() -> System.currentTimeMillis() > end, 5000);

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.hostContent);
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("APP STARTED: " + activity.getApplication().getClass().getSimpleName()
                    + " / " + activity.getClass().getSimpleName());
            System.out.println("STATE: " + MainViewModelProvider.INSTANCE.obtain(activity).getViewState().blockingFirst());
            System.out.println("SCREEN: " + shown.getClass().getSimpleName());
            System.out.println("TEXTS: " + AppFixture.visibleTexts(root));
            File picture = new File("target/screen.png");
            AppFixture.savePicture(root, picture);
            System.out.println("PICTURE: " + picture.getAbsolutePath());
        }
    }
}
