package com.garnero.consumer;

import com.garnero.consumer.library.lyBaseActionBarActivity;

public class WaitingDriverActivity extends lyBaseActionBarActivity {
}
