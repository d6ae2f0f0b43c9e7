package com.garnero.consumer;

import com.garnero.consumer.library.lyBaseFragment;
import com.garnero.consumer.vo.RegisterVo;

public class UserDetailFragment extends lyBaseFragment {

    private UserDetailFragmentCreatedListener userDetailFragmentCreatedListener;

    public UserDetailFragment() {
    }

    public void setUserDetailFragmentCreatedListener(UserDetailFragmentCreatedListener userDetailFragmentCreatedListener) {
        this.userDetailFragmentCreatedListener = userDetailFragmentCreatedListener;
    }

    /**
     * Never null.
     */
    public RegisterVo getUserDetail() {
        return new RegisterVo();
    }

    public interface UserDetailFragmentCreatedListener {
        void callback();
    }
}
