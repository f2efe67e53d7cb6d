/*
 * TEMP placeholder for src/main/java/com/zennora/sheday/ui/main/MainActivity.java, which stays out
 * of the build until branch mainscreen lands: the mine tab button shows FragmentMine, and
 * FragmentMine restarts it after deleting all data. The file has another name because the pom's
 * exclude of MainActivity.java applies to every source root. Delete it when MainActivity leaves
 * the excludes.
 */
package com.zennora.sheday.ui.main;

import android.os.Bundle;
import android.view.View;

import com.zennora.sheday.R;

class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.pager, new FragmentMine()).commitNow();
            }
        });
    }
}
