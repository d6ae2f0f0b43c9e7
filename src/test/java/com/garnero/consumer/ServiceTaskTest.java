/*
 * Drives UserService against the stub server by registering a new user and then signing in with a
 * wrong and a right password. Both callbacks feed one shared list, and the test waits on the
 * list's size after each call.
 */
package com.garnero.consumer;

import android.app.Activity;

import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The app's services reach stubs/server through ServiceTask and read its answers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTaskTest {

    @Test
    public void registerThenSignInGivesAnAccessToken() {
        Phone.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list's size counts the calls that have answered, and its order matches the call
        // order. onSuccess adds the detail object, which can be null, and onFailed adds the boxed
        // status code, which never is.
        final List<Object> answers = new ArrayList<>();
        UserService userService = new UserService(activity);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo detailVo) {
                answers.add(detailVo);
            }

            @Override
            public void onFailed(int statusCode, String errorMsg) {
                answers.add(statusCode);
            }
        });
        RegisterVo registerVo = Phone.newUser();
        userService.register(registerVo);
        Phone.waitUntil(() -> answers.size() == 1);
        // The entry can only be null if onSuccess was called with a null detail, because onFailed
        // always adds a non-null Integer, so registering must succeed without a detail.
        assertNull(answers.get(0));

        userService.signIn(registerVo.getEmail(), "wrong-password");
        Phone.waitUntil(() -> answers.size() == 2);
        // assertEquals(Object, Object) compares the boxed status code with an autoboxed 401, so a
        // success, which adds a detail object, fails here.
        assertEquals(401, answers.get(1));

        userService.signIn(registerVo.getEmail(), "secret123");
        Phone.waitUntil(() -> answers.size() == 3);
        // The cast holds only if the third call succeeded; a failure adds an Integer and throws
        // ClassCastException.
        assertFalse(((UserDetailVo) answers.get(2)).getAccessToken().isEmpty());
    }
}
