package com.galdemex.babyphoto;

import android.app.Activity;
import android.os.Bundle;

/**
 * 앱의 런처 화면이자 업로드 알림을 눌렀을 때 열리는 화면.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
