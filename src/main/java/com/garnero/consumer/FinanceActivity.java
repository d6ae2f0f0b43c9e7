/*
 * Shows the user's account balance and available credit, a fixed three-entry menu (top-up, redeem,
 * bank transfer) and a paged order history. The balance is fetched through
 * OAuthUserService.viewProfile both in onCreate and on every onResume. History pages come from
 * getOrderHistory, whose success callback either installs the first page and a scroll listener or
 * appends later pages. isInit, retrieving, bottomReached and historyCount are shared between that
 * callback and the listener. Both grids share one empty view and send clicks to onItemClick, which
 * dispatches on a type number read from the tapped row.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garnero.consumer.adapter.SimpleListItemAdaptor;
import com.garnero.consumer.adapter.lyHistoryCardAdapter;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.library.GridViewScrollable;
import com.garnero.consumer.library.lyBasePaymentActivity;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.OrderListVo;
import com.garnero.consumer.vo.UserDetailVo;

import java.util.ArrayList;

public class FinanceActivity extends lyBasePaymentActivity
  implements AdapterView.OnItemClickListener {

  /**
   * List to show items
   */
  private GridView optionList;

  private GridViewScrollable orderHistoryList;

  /**
   * Replaced by the first page's adapter; later pages are appended to it, and its item count
   * becomes historyCount.
   */
  private lyHistoryCardAdapter orderHistory;

  View mEmptyView;
  /**
   * isInit is true until the first history page arrives; retrieving blocks overlapping page
   * requests; bottomReached stops paging after an empty page.
   */
  private boolean isInit = true;
  /**
   * The number of history items held so far, passed to the service as the count for the next page
   * request.
   */
  private int historyCount = 0;
  private boolean retrieving = false;
  private boolean bottomReached = false;

  /**
   * Type codes stored on each menu entry and parsed back from the row's lbl_tid text in
   * onItemClick, so the entries and the switch must use the same values.
   */
  public static final int CREDIT_TOPUP = 0;
  public static final int CREDIT_REDEEM = 1;
  public static final int CREDIT_BANK_TRANSFER = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_finance);
    mEmptyView = findViewById(android.R.id.empty);

    // Android calls onResume right after onCreate, and both request the profile, so the balance is
    // fetched twice when the screen first opens.
    getFinancialStatus();

    optionList = (GridView) findViewById(android.R.id.list);

    optionList.setEmptyView(mEmptyView);
    optionList.setOnItemClickListener(this);

    orderHistoryList = (GridViewScrollable) findViewById(R.id.orderHistoryList);
    orderHistoryList.setEmptyView(mEmptyView);
    orderHistoryList.setOnItemClickListener(this);

    // Placeholder adapter until the first page arrives.
    orderHistory = new lyHistoryCardAdapter(this, null);

    listSetUp();

    // set the action bar title.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // The first page is requested with historyCount still 0.
    getOrderHistory(historyCount);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed without any action.
      return true;
    }
    if (id == android.R.id.home) { // back button clicked
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void listSetUp() {
    ArrayList<CardItemVo> items = new ArrayList<>();

    CardItemVo item = new CardItemVo();
    item.setTitle(getResources().getString(R.string.txt_topup));
    item.setType(CREDIT_TOPUP);
    items.add(item);

    item = new CardItemVo();
    item.setTitle(getResources().getString(R.string.title_activity_redeem));
    item.setType(CREDIT_REDEEM);
    items.add(item);

    item = new CardItemVo();
    item.setTitle(getResources().getString(R.string.txt_bank_transfer));
    item.setType(CREDIT_BANK_TRANSFER);
    items.add(item);

    optionList.setAdapter(new SimpleListItemAdaptor(this, items, false, true));
    // One column and three rows, so the grid is sized to fit the three fixed entries.
    setGridViewHeightForHistory(optionList, 1, 3);

  }

  private void getFinancialStatus() {
    OAuthUserService userService = new OAuthUserService(this);
    userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
      @Override public void onSuccess(UserDetailVo userDetailVo) {
        Log.d("gfs", "success");

        FormatHelper formatHelper = new FormatHelper();
        ((TextView) findViewById(R.id.txtAcctBalance)).setText(formatHelper.formatCurrencyforDoubleRp(Double.valueOf(userDetailVo.getAccountBalance())));
        ((TextView) findViewById(R.id.txtAvailCredit)).setText(formatHelper.formatCurrencyforDoubleRp(Double.valueOf(userDetailVo.getAvailableCredit())));
      }

      @Override public void onFailed(int statusCode, String errorMessage) {
        // Failures are only logged, and any figures already shown stay on screen.
        Log.d("gfs", "fail");
      }
    });
    userService.viewProfile();
    logUADByActivityAction(FinanceActivity.this.getClass().getName(), "view profile");
  }

  @Override public void onResume() {
    super.onResume();
    getFinancialStatus();

  }

  public void onRedeem(View view) {
    Intent fwd = new Intent(FinanceActivity.this, RedeemActivity.class);
    startActivity(fwd);
  }

  public void onTopup(View view) {
    startActivity(new Intent(this, TopupActivity.class));
  }

  public void onBankTransfer(View view) {

    Intent fwd = new Intent(FinanceActivity.this, BankProductActivity.class);
    startActivity(fwd);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // The type comes from the row's lbl_tid label, not its position. A missing or non-numeric
      // label ends in the catch and is only logged, and an unknown number matches no case.
      int type = Integer.parseInt(((TextView) view.findViewById(R.id
        .lbl_tid)).getText().toString());
      switch (type) {
        case CREDIT_TOPUP:
          onTopup(view);
          break;
        case CREDIT_REDEEM:
          onRedeem(view);
          break;
        case CREDIT_BANK_TRANSFER:
          onBankTransfer(view);
          break;
      }

    } catch (Exception ex) {
      Log.d("Credit Item click", ex.toString());
    }

  }

  /**
   * Sets the grid's height to the first row's measured height times rows. For example, if a row
   * measures 120 px with columns 1 and rows 4, five items give 480, two items also give 480, and a
   * single item (count not above columns) leaves 120.
   */
  public void setGridViewHeightForHistory(GridView gridView, int columns, int rows) {
    ListAdapter listAdapter = gridView.getAdapter();
    if (listAdapter == null) {
      return;
    }

    int count = listAdapter.getCount();
    int gridParentHeight = 0;
    View listItem = listAdapter.getView(0, null, gridView);
    // Measuring with zero specs (UNSPECIFIED) yields the row's natural height, which is used for
    // every row.
    listItem.measure(0, 0);
    gridParentHeight = listItem.getMeasuredHeight();
    if (count > columns) {
      int totalRows = count / columns;
      gridParentHeight = (gridParentHeight * rows);
    }

    ViewGroup.LayoutParams params = gridView.getLayoutParams();
    params.height = gridParentHeight;
    gridView.setLayoutParams(params);
  }

  private void getOrderHistory(int count) {
    OrderService orderService = new OrderService(this);
    orderService.setListServiceCallBackListener(new OrderService.ListServiceCallBackListener() {

      @Override public void onSuccess(OrderListVo order) {
        Log.d("oh", "s");

        try {

          // The new page is wrapped in a temporary adapter so its items can be read with getCount
          // and getItem.
          lyHistoryCardAdapter newOrderHistory = new lyHistoryCardAdapter(FinanceActivity.this, order.getOrderCardArrayList());

          //replace the order history list view
          if (isInit) {
            orderHistory = newOrderHistory;
          } else {
            // A non-empty later page is appended and clears bottomReached. An empty page sets it,
            // which stops the scroll listener from asking for more.
            if (newOrderHistory.getCount() > 0) {
              bottomReached = false;
              for (int i = 0; i < newOrderHistory.getCount(); i++) {
                orderHistory.add(newOrderHistory.getItem(i));
              }
            } else {
              bottomReached = true;
            }
          }

          historyCount = orderHistory.getCount();

          int position = orderHistoryList.getLastVisiblePosition();

          if (isInit) {
            // The adapter and scroll listener are attached only on the first page; later pages
            // land in the same adapter object.
            orderHistoryList.setAdapter(orderHistory);
            orderHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                //do nothing
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //load more list items:
                if (firstVisibleItem + visibleItemCount >= totalItemCount && orderHistory != null && !retrieving && !bottomReached) {

                  getOrderHistory(historyCount);
                }

              }
            });
          }

          //this should only get called after any changes are made
          setGridViewHeightForHistory(orderHistoryList, 1, 4);

          isInit = false;
          // retrieving is cleared here and on a failed request; after an exception above it stays
          // true and paging stops.
          retrieving = false;
        } catch (Exception ex) {
          Log.d("getorderhistory", ex.toString());
        }

      }

      @Override public void onFailed(int statusCode, String errorMessage) {
        Log.d("goh", "fail");
        retrieving = false;
      }
    });

    orderService.getOrderHistory(count);
    logUADByActivityAction(FinanceActivity.this.getClass().getName(), "get_order_history");
    // Set after the request call; until a callback clears it, onScroll starts no further request.
    retrieving = true;
  }

}
