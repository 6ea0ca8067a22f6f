/*
 * Shows the deposit menu as a list of labels with icons and opens the matching screen when an item
 * is tapped. The menu depends on the session's sales preference: when it equals aktif in any
 * letter case, a Tarik Deposit entry is inserted at position 3. The click handler matches the
 * first three entries by position and the rest by label, so one handler serves both menu layouts.
 */
package com.dev.alamin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.alamin.adapter.CustomListAdapter;
import com.dev.alamin.sessionmanagement.SessionManager;

public class DepositListActivity extends AppCompatActivity {
    ListView list;
    CustomListAdapter adapter;
    private String status;
    private SessionManager session;
    /**
     * itemname and imgid are parallel arrays: each label is drawn with the icon at the same index,
     * so both must keep the same length and order.
     */
    private String[] itemname = {
            "Tambah Deposit",
            "Konfirmasi",
            "Transfer ke Downline",
            "Tukar Bonus",
            "Riwayat Deposit"
    };
    private Integer[] imgid = {
            R.drawable.ic_change,
            R.drawable.ic_check_mark,
            R.drawable.ic_transfer_money,
            R.drawable.ic_medal,
            R.drawable.calendar
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_list);

        session = new SessionManager(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Deposit");

        // equalsIgnoreCase is called on the stored value directly, so this needs getPref to return
        // a non-null string.
        status = session.getPref("sales");
        System.out.println("masuk status="+status);
        if (status.equalsIgnoreCase("aktif")){
            // The active menu has six entries. Tarik Deposit sits at index 3 and pushes Tukar
            // Bonus and Riwayat Deposit down one place, with a matching extra icon below.
            itemname = new String[]{
                    "Tambah Deposit",
                    "Konfirmasi",
                    "Transfer ke Downline",
                    "Tarik Deposit",
                    "Tukar Bonus",
                    "Riwayat Deposit"
            };
            imgid = new Integer[]{
                    R.drawable.ic_change,
                    R.drawable.ic_check_mark,
                    R.drawable.ic_transfer_money,
                    R.drawable.ic_transfer_money2,
                    R.drawable.ic_medal,
                    R.drawable.calendar
            };
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        CustomListAdapter adapter = new CustomListAdapter(this, itemname, imgid);
        list = findViewById(R.id.list);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Looked up in whichever array onCreate chose, so the label matches the tapped row
                // in either layout.
                String selectedItem = itemname[i];
                System.out.println("masuk selectedItem="+selectedItem);
                // Indices 0 to 2 are the same in both menus, so they are matched by position.
                // Later rows shift: index 3 is Tukar Bonus in the normal menu but Tarik Deposit in
                // the active one, so those rows are matched by label.
                if(i==0){
                    Intent intent = new Intent(DepositListActivity.this, DepositTopupActivity.class);
                    intent.putExtra("judul","Tambah Deposit");
                    startActivity(intent);
                }else if(i==1){
                    Intent intent = new Intent(DepositListActivity.this, DepositKonfirmasiActivity.class);
                    intent.putExtra("judul","Konfirmasi");
                    startActivity(intent);
                }else if(i==2){
                    Intent intent = new Intent(DepositListActivity.this.getApplicationContext(), TransferDepositActivity.class);
                    intent.putExtra("judul","Transfer Deposit");
                    // Transfer and withdrawal both open TransferDepositActivity; the request
                    // extra, transfer or tarik, tells it which one to perform.
                    intent.putExtra("request","transfer");
                    startActivity(intent);
                }else if(selectedItem.equalsIgnoreCase("Tarik Deposit")){
                    Intent intent = new Intent(DepositListActivity.this.getApplicationContext(), TransferDepositActivity.class);
                    intent.putExtra("judul","Tarik Deposit");
                    intent.putExtra("request","tarik");
                    startActivity(intent);
                }else if(selectedItem.equalsIgnoreCase("Tukar Bonus")){
                    Intent intent = new Intent(DepositListActivity.this.getApplicationContext(), TukarBonusActivity.class);
                    intent.putExtra("judul","Tukar Bonus");
                    startActivity(intent);
                }else if(selectedItem.equalsIgnoreCase("Riwayat Deposit")){
                    Intent intent = new Intent(DepositListActivity.this.getApplicationContext(), DataDepositActivity.class);
                    intent.putExtra("judul","Data Deposit");
                    startActivity(intent);
                }

            }
        });
    }
}
