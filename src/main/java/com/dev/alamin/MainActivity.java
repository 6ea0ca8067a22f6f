/*
 * Home screen for a signed-in agent. Without a stored agent code it opens MasukActivity and
 * closes; otherwise it shows a menu list that opens other screens. itemname and imgid feed the
 * list rows, and screens gives the activity for each position. A position past the end of screens
 * shows the Telkom fragment in the container instead. showMenu switches between the list and the
 * container based on the fragment back stack; it runs at start and on every back-stack change.
 */
package com.dev.alamin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.alamin.adapter.CustomListAdapter;
import com.dev.alamin.sessionmanagement.SessionManager;

public class MainActivity extends AppCompatActivity {
    private ListView list;
    private View container;
    /**
     * itemname and imgid have nine entries each, while screens has eight, so only the last
     * position, Telkom, has no activity.
     */
    private String[] itemname = {
            "Deposit",
            "Riwayat Transaksi",
            "Profil",
            "Tambah Downline",
            "Markup Downline",
            "Markup Spesifik",
            "Enable Fitur",
            "BPJS",
            "Telkom"
    };
    private Integer[] imgid = {
            R.drawable.ic_transfer_money,
            R.drawable.calendar,
            R.drawable.ic_medal,
            R.drawable.ic_transfer_money2,
            R.drawable.ic_change,
            R.drawable.ic_change,
            R.drawable.ic_check_mark,
            R.drawable.ic_check_mark,
            R.drawable.ic_check_mark
    };
    private Class<?>[] screens = {
            DepositListActivity.class,
            HistoryTrxActivity.class,
            ProfileActivity.class,
            AddDownlineActivity.class,
            MarkupDownlineActivity.class,
            MarkupperProdukActivity.class,
            AktivasiSalesActivity.class,
            BpjsActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = new SessionManager(getApplicationContext());
        // getPref yields an empty string for a missing key. The early return skips building views
        // for a screen that is already closing.
        if (session.getPref("kode_agen").isEmpty()) {
            startActivity(new Intent(this, MasukActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(session.getUserLogin().getName());

        list = findViewById(R.id.list);
        container = findViewById(R.id.container);
        list.setAdapter(new CustomListAdapter(this, itemname, imgid));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, position 2 opens ProfileActivity with "Profil" as its title extra,
                // and position 8 reaches showTelkom.
                if (i < screens.length) {
                    Intent intent = new Intent(MainActivity.this, screens[i]);
                    intent.putExtra("title", itemname[i]);
                    startActivity(intent);
                } else {
                    showTelkom();
                }
            }
        });

        // Fires when the Telkom fragment is pushed or popped, so pressing back brings the list
        // back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showMenu();
            }
        });
        // At start the back stack is empty, so the list shows and the container is hidden.
        showMenu();
    }

    /** Shows the menu, or the fragment that stands over it. */
    private void showMenu() {
        boolean menu = getSupportFragmentManager().getBackStackEntryCount() == 0;
        list.setVisibility(menu ? View.VISIBLE : View.GONE);
        container.setVisibility(menu ? View.GONE : View.VISIBLE);
    }

    private void showTelkom() {
        Bundle args = new Bundle();
        args.putString("title", "TELKOM");
        TrxTelkomFragment fragment = new TrxTelkomFragment();
        fragment.setArguments(args);
        // addToBackStack lets back pop the fragment, which triggers the listener that restores the
        // menu.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
