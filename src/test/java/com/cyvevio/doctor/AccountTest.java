package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvevio.doctor.ui.EnterActivity;
import com.cyvevio.doctor.ui.LoginActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.WelcomeActivity_;

import org.junit.Test;

public class AccountTest extends JobTest {

    @Test
    public void openingTheAppShowsTheSplashThenLogin() {
        EnterActivity enter = start(EnterActivity.class);
        Intent welcome = next(enter);
        assertEquals(WelcomeActivity_.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity_ splash = start(WelcomeActivity_.class, welcome);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LoginActivity_.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void logInOpensTheMainScreen() {
        store.addDoctor("张医生", "13800000001", "123456");
        LoginActivity_ login = start(LoginActivity_.class);
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity_.class.getName(), next(login).getComponent().getClassName());
        MainActivity_ main = start(MainActivity_.class, next(login));
        assertTrue(main.findViewById(R.id.frame_content) != null);
    }
}
