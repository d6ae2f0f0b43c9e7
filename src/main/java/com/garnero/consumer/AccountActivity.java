/*
 * Shows the account menu as a grid of cards and opens the screen for the card that is tapped.
 * onCreate wires the grid to its empty view and click listener, then listSetUp builds the cards,
 * each tagged with one of the two PROFILE_ type codes. The change-password card is left out when
 * the stored "facebook login" flag is true. onItemClick reads the type back as text from the
 * tapped view's lbl_tid label and starts ProfileActivity or ChangePasswordActivity.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garnero.consumer.adapter.SimpleListItemAdaptor;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.vo.CardItemVo;

import java.util.ArrayList;

public class AccountActivity extends lyBaseActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Card type codes: listSetUp stores them on each card and onItemClick switches on the same
     * values, so the two must stay in step.
     */
    public static final int PROFILE_EDIT_PROFILE = 0;
    public static final int PROFILE_CHANGE_PASSWORD = 1;

    /**
     * The GridView
     */
    @SuppressWarnings("deprecation")
    GridView itemListGrid;
    /**
     * The View to show when the list is empty
     */
    View mEmptyView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        itemListGrid = (GridView) findViewById(android.R.id.list);
        mEmptyView = findViewById(android.R.id.empty);

        // The grid shows this view instead of itself whenever its adapter holds no items.
        itemListGrid.setEmptyView(mEmptyView);
        itemListGrid.setOnItemClickListener(this);

        // Must run after itemListGrid is assigned, because listSetUp sets the adapter on it.
        listSetUp();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // The action-bar Up arrow behaves exactly like the Back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds both cards, but the edit-profile card is always added and always comes first.
     */
    private void listSetUp() {
        ArrayList<CardItemVo> listItems = new ArrayList<>();
        CardItemVo listItem = new CardItemVo();
        listItem.setTitle(getResources().getString(R.string.txt_edit_profile));
        listItem.setType(PROFILE_EDIT_PROFILE);
        listItem.setImageId(R.drawable.ic_action_account_profile);

        CardItemVo item = new CardItemVo();
        item.setTitle(getResources().getString(R.string.txt_change_password));
        item.setType(PROFILE_CHANGE_PASSWORD);
        item.setImageId(R.drawable.ic_action_account_change_password);

        listItems.add(listItem);

        // Facebook users have no password to change
        SharedPreferences pref = getSharedPreferences("user information preference", MODE_PRIVATE);
        // Defaults to false, so a missing flag still shows the change-password card.
        boolean facebookLogin = pref.getBoolean("facebook login", false);
        if (!facebookLogin)
            listItems.add(item);

        itemListGrid.setAdapter(new SimpleListItemAdaptor(this, listItems,true, true));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        try {
            // The label text is parsed back to a type code: for example, "1" selects
            // PROFILE_CHANGE_PASSWORD. A missing label or non-numeric text throws, and the
            // exception is only logged below, so the tap does nothing.
            int type = Integer.parseInt(((TextView) view.findViewById(R.id.lbl_tid)).getText().toString());
            switch (type) {
                case PROFILE_EDIT_PROFILE:
                    startActivity(new Intent(this, ProfileActivity.class));
                    break;

                case PROFILE_CHANGE_PASSWORD:
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                    break;
                // Unknown type codes are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("Account Item click", e.toString());
        }

    }
}
