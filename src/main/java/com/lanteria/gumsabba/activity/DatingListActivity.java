/*
 * Shows one member's dating history in five sections: two like lists, two high grids and an
 * optional visitor grid. It loads them from the dating-list endpoint and lets the user page
 * through them, open profiles, reveal closed cards and delete entries. Every request goes through
 * httpManager with a numeric request code, and onJsonResult_HTTP forwards the raw response to
 * m_Handler, whose switch on that code parses the JSON and calls the matching display method. A
 * full reload runs from onStart and pull-to-refresh and replaces every adapter's contents, while
 * paging requests append to one adapter, using its current count as the offset. All deletes,
 * single or bulk, answer under code 30016, which reloads everything on success.
 */
package com.lanteria.gumsabba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.DatingLikeAdapter;
import com.lanteria.gumsabba.adapter.GridProfileAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.ExpandableHeightGridView;
import com.lanteria.gumsabba.util.Flip3dAnimation;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.TodayDatingCard;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the HTTP callback, the click listener for the back, edit and more labels, and the
 * listener for its own confirmation dialogs, so all three paths return into this one activity's
 * fields.
 */
public class DatingListActivity extends BaseFontActivity implements IHttpCallback, OnClickListener, INoticeDialogListener {

    /**
     * Sends every request; onCreate sets this activity as its callback, so each response arrives
     * in onJsonResult_HTTP tagged with the request code given to sendRequest.
     */
    private HttpManager httpManager = null;
    /**
     * Application singleton used for the member uid sent with each request, for storing the heart
     * value that responses may carry, and for sending error logs when a response fails to parse.
     */
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    /**
     * Edit toggle whose String tag holds the edit state: "0" not editing, "2" editing with nothing
     * checked, "1" editing with at least one card checked. onClick, changeMenuDeleteStatus and the
     * 30011 success branch are the only places that set it after onCreate.
     */
    private TextView txtDelete = null;
    /**
     * Pull-to-refresh container; a refresh calls requestList, and onScrollChangeListener enables
     * it only while the scroll view is at the top.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Adapters for the two like lists; besides profile cards (cardType 0) each can hold one
     * trailing cardType-2 card that requests the next page when clicked.
     */
    private DatingLikeAdapter likeMeDatingAdapter = null;
    private DatingLikeAdapter likeYouDatingAdapter = null;
    private ListView listLikeMe = null;
    private ListView listLikeYou = null;

    /**
     * Adapters for the high-me, high-you and visitor grids; their paging uses the separate more
     * labels below, so this class adds only profile cards to them.
     */
    private GridProfileAdapter starMeGridProfileAdapter = null;
    private GridProfileAdapter starYouGridProfileAdapter = null;
    private GridProfileAdapter visitorGridProfileAdapter = null;
    private ExpandableHeightGridView gridViewMe = null;
    private ExpandableHeightGridView gridViewYou = null;
    private ExpandableHeightGridView gridViewVisitor = null;
    private TextView txtVisitor = null;

    /**
     * Underlined more labels for the three grids; each is shown when the server total exceeds the
     * grid's count and hidden as soon as it is clicked, so it cannot be clicked again until the
     * next page arrives.
     */
    private TextView txtHighToMeMore = null;
    private TextView txtHighToYouMore = null;
    private TextView txtVisitorMore = null;

    /**
     * Empty-state labels, one per section, shown in place of the list or grid when the latest
     * response for that section had no users.
     */
    private TextView txtNoLikeYou = null;
    private TextView txtNoLikeMe = null;
    private TextView txtNoHighMe = null;
    private TextView txtNoHighYou = null;
    private TextView txtNoVisitor = null;
    private ScrollView scrollView = null;


    /**
     * Spinner created by loadingTask before each page request and dismissed by the page-response
     * branches of m_Handler; only the most recent one is held here.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Section of the last long-pressed item: 0 like-you list, 1 like-me list, 2 high-you grid, 3
     * high-me grid, 4 visitor grid. onCreateContextMenu uses it as the menu item id, which is how
     * onContextItemSelected knows the section.
     */
    private int groupId = -1;
    /**
     * Adapter position of the last long-pressed item, read by onClickYes to find the card to
     * delete; -1 until a long press sets it.
     */
    private int groupPostion = -1;
    /**
     * Uid of the closed high-me card the user tapped, kept across the 30017 request, the 4051
     * confirmation and the 30018 response so the matching card can be marked open.
     */
    private String highMeUid = "";

    /**
     * Wires views, adapters and listeners only; no data is requested here, because onStart, which
     * runs next, calls requestList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_list);

        // Fetched once; the member uid itself is read anew through readMemberUid for every
        // request.
        myApplication = SuperApplication.getInstance();
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txtDelete = (TextView) findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(this);
        // Starts outside edit mode; onClick branches on this tag.
        txtDelete.setTag("0");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#8bc3d2"));

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Stretches the content to at least the viewport height, so the content stays full height
        // even when every section is short.
        scrollView.setFillViewport(true);
        // A view-tree scroll listener lets the scroll position gate pull-to-refresh; see
        // onScrollChangeListener.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangeListener);

        likeYouDatingAdapter = new DatingLikeAdapter(this, android.R.layout.list_content, 1);
        listLikeYou = (ListView) findViewById(R.id.listLikeYou);
        listLikeYou.setAdapter(likeYouDatingAdapter);
        listLikeYou.setOnItemClickListener(clickLikeYouListener);
        listLikeYou.setOnItemLongClickListener(longClickLikeYouListener);

        likeMeDatingAdapter = new DatingLikeAdapter(this, android.R.layout.list_content, 2);
        listLikeMe = (ListView) findViewById(R.id.listLikeMe);
        listLikeMe.setAdapter(likeMeDatingAdapter);
        listLikeMe.setOnItemClickListener(clickLikeMeListener);
        listLikeMe.setOnItemLongClickListener(longClickLikeMeListener);

        starMeGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
        gridViewMe = (ExpandableHeightGridView) findViewById(R.id.gridViewMe);
        gridViewMe.setExpanded(true);
        gridViewMe.setAdapter(starMeGridProfileAdapter);
        gridViewMe.setOnItemClickListener(gridMeItemClickListener);
        gridViewMe.setOnItemLongClickListener(longClickHighMeListener);


        starYouGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
        gridViewYou = (ExpandableHeightGridView) findViewById(R.id.gridViewYou);
        gridViewYou.setExpanded(true);
        gridViewYou.setAdapter(starYouGridProfileAdapter);
        gridViewYou.setOnItemClickListener(gridYouItemClickListener);
        gridViewYou.setOnItemLongClickListener(longClickHighYouListener);

        txtVisitor = (TextView) findViewById(R.id.txtVisitor);
        visitorGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
        gridViewVisitor = (ExpandableHeightGridView) findViewById(R.id.gridViewVisitor);
        gridViewVisitor.setExpanded(true);
        gridViewVisitor.setAdapter(visitorGridProfileAdapter);
        gridViewVisitor.setOnItemClickListener(gridVisitorItemClickListener);
        gridViewVisitor.setOnItemLongClickListener(longClickVisitorListener);



        txtHighToMeMore = (TextView) findViewById(R.id.txtHighToMeMore);
        txtHighToMeMore.setOnClickListener(this);
        // All more labels start hidden; the grid display methods show them once a response reports
        // more users than are loaded.
        txtHighToMeMore.setVisibility(View.GONE);
        txtHighToMeMore.setPaintFlags(txtHighToMeMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtHighToYouMore = (TextView) findViewById(R.id.txtHighToYouMore);
        txtHighToYouMore.setOnClickListener(this);
        txtHighToYouMore.setVisibility(View.GONE);
        txtHighToYouMore.setPaintFlags(txtHighToYouMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtVisitorMore = (TextView) findViewById(R.id.txtVisitorMore);
        txtVisitorMore.setOnClickListener(this);
        txtVisitorMore.setVisibility(View.GONE);
        txtVisitorMore.setPaintFlags(txtVisitorMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txtNoLikeYou = (TextView) findViewById(R.id.txtNoLikeYou);
        txtNoLikeMe = (TextView) findViewById(R.id.txtNoLikeMe);
        txtNoHighMe = (TextView) findViewById(R.id.txtNoHighMe);
        txtNoHighYou = (TextView) findViewById(R.id.txtNoHighYou);
        txtNoVisitor = (TextView) findViewById(R.id.txtNoVisitor);

        // Registered here so the callback is in place before onStart issues the first request.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // 스크린샷 방지
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Passes an empty type and offset 0, unlike the paging calls, which name one section and pass
     * its count; the answer comes back under 30011, whose handler reads all four lists plus the
     * visitor block and replaces each adapter's contents.
     */
    protected void requestList() {
        String params = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "", 0);
        httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30011);
    }

    /**
     * Returns true as soon as any card in any of the five sections is marked for deletion,
     * scanning like-you, like-me, high-me, high-you, then visitor. It returns false when nothing
     * is marked, including when every adapter is empty. The click listeners toggle marks only on
     * profile cards, so a more card never makes this true.
     */
    protected boolean getDeleteCheckCount() {
        for (int i = 0; i < likeYouDatingAdapter.getCount(); i++) {
            TodayDatingCard deleteMateCard = likeYouDatingAdapter.getItem(i);
            if (deleteMateCard.isCheckDelete() == true) {
                return true;
            }
        }
        for (int i = 0; i < likeMeDatingAdapter.getCount(); i++) {
            TodayDatingCard deleteMateCard = likeMeDatingAdapter.getItem(i);
            if (deleteMateCard.isCheckDelete() == true) {
                return true;
            }
        }
        for (int i = 0; i < starMeGridProfileAdapter.getCount(); i++) {
            TodayDatingCard deleteMateCard = starMeGridProfileAdapter.getItem(i);
            if (deleteMateCard.isCheckDelete() == true) {
                return true;
            }
        }
        for (int i = 0; i < starYouGridProfileAdapter.getCount(); i++) {
            TodayDatingCard deleteMateCard = starYouGridProfileAdapter.getItem(i);
            if (deleteMateCard.isCheckDelete() == true) {
                return true;
            }
        }
        for (int i = 0; i < visitorGridProfileAdapter.getCount(); i++) {
            TodayDatingCard deleteMateCard = visitorGridProfileAdapter.getItem(i);
            if (deleteMateCard.isCheckDelete() == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after each mark toggle in edit mode; switches the button between tag "1" (confirm
     * deleting the marked cards) and tag "2" (leave edit mode). Example: mark one card → tag "1";
     * unmark it → nothing marked → tag "2".
     */
    protected void changeMenuDeleteStatus() {
        if (getDeleteCheckCount() == true) {
            txtDelete.setText("삭제");
            txtDelete.setTag("1");
        } else {
            txtDelete.setText("닫기");
            txtDelete.setTag("2");
        }
    }

    /**
     * Runs on the UI thread so it can be called from any thread; each call builds a new dialog and
     * overwrites the field, so the response branches dismiss only the latest one.
     */
    protected void loadingTask() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new ProgressDialog(DatingListActivity.this, R.style.MyTheme);
                // Not cancelable, so the user cannot dismiss the spinner; only a page-response
                // branch in m_Handler closes it.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.show();
            }
        });
    }

    /**
     * Adds a single delete item whose item id is groupId from the preceding long press and whose
     * order is the pressed position; onContextItemSelected switches on that item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, groupId, groupPostion, "삭제");
    }

    /**
     * Turns the chosen item into a confirmation dialog whose return type names the section: 4018
     * like-you, 4019 like-me, 4020 high-you grid, 4021 high-me grid, 4022 visitor. onClickYes
     * matches that return type and reads the card at groupPostion from the matching adapter.
     * Always returns true, even for an id outside 0 to 4.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                SuperNoticeDialog deleteILikeYouDialog = new SuperNoticeDialog(DatingListActivity.this);
                deleteILikeYouDialog.setDialogType(2);
                deleteILikeYouDialog.setOnNoticeListener(this);
                deleteILikeYouDialog.setReturnType(4018);
                deleteILikeYouDialog.setTxtTitle("삭제");
                deleteILikeYouDialog.setMessage("삭제 하시겠습니까?");
                deleteILikeYouDialog.show();
                break;
            case 1:
                SuperNoticeDialog deleteULikeMeDialog = new SuperNoticeDialog(DatingListActivity.this);
                deleteULikeMeDialog.setDialogType(2);
                deleteULikeMeDialog.setOnNoticeListener(this);
                deleteULikeMeDialog.setReturnType(4019);
                deleteULikeMeDialog.setTxtTitle("삭제");
                deleteULikeMeDialog.setMessage("삭제 하시겠습니까?");
                deleteULikeMeDialog.show();
                break;
            case 2:
                SuperNoticeDialog deleteStarHighToUDialog = new SuperNoticeDialog(DatingListActivity.this);
                deleteStarHighToUDialog.setDialogType(2);
                deleteStarHighToUDialog.setOnNoticeListener(this);
                deleteStarHighToUDialog.setReturnType(4020);
                deleteStarHighToUDialog.setTxtTitle("삭제");
                deleteStarHighToUDialog.setMessage("삭제 하시겠습니까?");
                deleteStarHighToUDialog.show();
                break;
            case 3:
                SuperNoticeDialog deleteStarHighToMeDialog = new SuperNoticeDialog(DatingListActivity.this);
                deleteStarHighToMeDialog.setDialogType(2);
                deleteStarHighToMeDialog.setOnNoticeListener(this);
                deleteStarHighToMeDialog.setReturnType(4021);
                deleteStarHighToMeDialog.setTxtTitle("삭제");
                deleteStarHighToMeDialog.setMessage("삭제 하시겠습니까?");
                deleteStarHighToMeDialog.show();
                break;
            case 4:
                SuperNoticeDialog deleteVisitorDialog = new SuperNoticeDialog(DatingListActivity.this);
                deleteVisitorDialog.setDialogType(2);
                deleteVisitorDialog.setOnNoticeListener(this);
                deleteVisitorDialog.setReturnType(4022);
                deleteVisitorDialog.setTxtTitle("삭제");
                deleteVisitorDialog.setMessage("삭제 하시겠습니까?");
                deleteVisitorDialog.show();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtDelete:
                // Does nothing while every section is empty, so edit mode cannot be entered when
                // there is nothing to mark.
                if (likeYouDatingAdapter.getCount() <= 0 && likeMeDatingAdapter.getCount() <= 0 && starMeGridProfileAdapter.getCount() <= 0 && starYouGridProfileAdapter.getCount() <= 0 && visitorGridProfileAdapter.getCount() <= 0) {
                    return;
                }

                // Three-way toggle on the tag: "0" enters edit mode and becomes "2" because
                // nothing is marked yet; "1" asks to confirm the bulk delete with return type 802;
                // "2" leaves edit mode and returns to "0".
                String tag = (String) txtDelete.getTag();
                if (tag.equals("0")) {
                    txtDelete.setText("닫기");
                    txtDelete.setTag("2");
                    likeYouDatingAdapter.setDeleteMode(true);
                    likeMeDatingAdapter.setDeleteMode(true);
                    starMeGridProfileAdapter.setDeleteMode(true);
                    starYouGridProfileAdapter.setDeleteMode(true);
                    visitorGridProfileAdapter.setDeleteMode(true);
                } else if (tag.equals("1")) {
                    SuperNoticeDialog superNoticeDialog = new SuperNoticeDialog(DatingListActivity.this);
                    superNoticeDialog.setDialogType(2);
                    superNoticeDialog.setOnNoticeListener(this);
                    superNoticeDialog.setReturnType(802);
                    superNoticeDialog.setTxtTitle("");
                    superNoticeDialog.setMessage("삭제하시겠습니까?");
                    superNoticeDialog.show();
                } else if (tag.equals("2")) {
                    txtDelete.setText("편집");
                    txtDelete.setTag("0");
                    likeYouDatingAdapter.setDeleteMode(false);
                    likeMeDatingAdapter.setDeleteMode(false);
                    starMeGridProfileAdapter.setDeleteMode(false);
                    starYouGridProfileAdapter.setDeleteMode(false);
                    visitorGridProfileAdapter.setDeleteMode(false);
                }

                // All five adapters redraw after any branch, so every section shows the current
                // delete mode.
                likeYouDatingAdapter.notifyDataSetChanged();
                likeMeDatingAdapter.notifyDataSetChanged();
                starMeGridProfileAdapter.notifyDataSetChanged();
                starYouGridProfileAdapter.notifyDataSetChanged();
                visitorGridProfileAdapter.notifyDataSetChanged();
                break;
            case R.id.txtHighToMeMore:
                // Hidden before the request, so the label cannot fire a second request for the
                // same page; displayHighToMe shows it again only if more users remain.
                txtHighToMeMore.setVisibility(View.GONE);
                loadingTask();
                // The offset is the grid's current count, and code 30015 routes the answer to
                // displayHighToMe in append mode. Example: 12 of 30 loaded → offset 12.
                String paramHighToMeMore = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "mehigh", starMeGridProfileAdapter.getCount());
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramHighToMeMore, 30015);
                break;
            case R.id.txtHighToYouMore:
                txtHighToYouMore.setVisibility(View.GONE);
                loadingTask();
                // Same paging step for the high-you grid, with type "ihigh", and the answer
                // arrives under 30014.
                String paramHighToYouMore = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "ihigh", starYouGridProfileAdapter.getCount());
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramHighToYouMore, 30014);
                break;
            case R.id.txtVisitorMore:
                txtVisitorMore.setVisibility(View.GONE);
                loadingTask();
                // Same paging step for the visitor grid, with type "visitor", and the answer
                // arrives under 30019.
                String paramVisitorMore = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "visitor", visitorGridProfileAdapter.getCount());
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramVisitorMore, 30019);
                break;
        }
    }

    /**
     * Adds one cardType-0 card per entry of the users array to the like-you adapter, clearing it
     * first when fresh is true (full reload) and appending otherwise (paging). It then compares
     * the server total with the adapter count and appends a cardType-2 more card if users remain.
     * Any JSON error ends the method in the catch, which keeps the cards added so far.
     */
    protected void displayLikeToYou(JSONObject toYoulikeObject, boolean fresh) {
        try {
            JSONArray toYouLikeJsonArray = toYoulikeObject.getJSONArray("users");
            // The empty label follows this response's users array alone, so an appended page with
            // no users also switches the list to the empty label.
            if (toYouLikeJsonArray.length() > 0) {
                txtNoLikeYou.setVisibility(View.GONE);
                listLikeYou.setVisibility(View.VISIBLE);
            } else {
                txtNoLikeYou.setVisibility(View.VISIBLE);
                listLikeYou.setVisibility(View.GONE);
            }

            // Clearing also removes any previous more card, so a full reload never leaves two of
            // them.
            if (fresh == true) {
                likeYouDatingAdapter.clear();
            }
            for (int i = 0; i < toYouLikeJsonArray.length(); i++) {
                JSONObject toYouLikeObject = toYouLikeJsonArray.getJSONObject(i);

                // Each field defaults to an empty string when its key is missing or JSON null,
                // since org.json's isNull is true in both cases; only state defaults to "1".
                String dating_idx = "";
                if (toYouLikeObject.isNull("dating_idx") == false) {
                    dating_idx = toYouLikeObject.getString("dating_idx");
                }

                String useridx = "";
                if (toYouLikeObject.isNull("useridx") == false) {
                    useridx = toYouLikeObject.getString("useridx");
                }

                String nickname = "";
                if (toYouLikeObject.isNull("nickname") == false) {
                    nickname = toYouLikeObject.getString("nickname");
                }

                String region = "";
                if (toYouLikeObject.isNull("addr") == false) {
                    region = toYouLikeObject.getString("addr");
                }

                String age = "";
                if (toYouLikeObject.isNull("age") == false) {
                    age = toYouLikeObject.getString("age");
                }

                String body = "";
                if (toYouLikeObject.isNull("body") == false) {
                    body = toYouLikeObject.getString("body");
                }

                String blood = "";
                if (toYouLikeObject.isNull("blood") == false) {
                    blood = toYouLikeObject.getString("blood");
                }

                String religion = "";
                if (toYouLikeObject.isNull("religion") == false) {
                    religion = toYouLikeObject.getString("religion");
                }

                String matchingState = "";
                if (toYouLikeObject.isNull("maching_state") == false) {
                    matchingState = toYouLikeObject.getString("maching_state");
                }

                String status = "";
                if (toYouLikeObject.isNull("status") == false) {
                    status = toYouLikeObject.getString("status");
                }

                String profileUrl = "";
                if (toYouLikeObject.isNull("photo") == false) {
                    profileUrl = toYouLikeObject.getString("photo");
                }

                String dDay = "";
                if (toYouLikeObject.isNull("d-day") == false) {
                    dDay = toYouLikeObject.getString("d-day");
                }

                String open = "";
                if (toYouLikeObject.isNull("open") == false) {
                    open = toYouLikeObject.getString("open");
                }

                String date = "";
                if (toYouLikeObject.isNull("date") == false) {
                    date = toYouLikeObject.getString("date");
                }

                String type = "";
                if (toYouLikeObject.isNull("type") == false) {
                    type = toYouLikeObject.getString("type");
                }

                String hide = "";
                if (toYouLikeObject.isNull("hide") == false) {
                    hide = toYouLikeObject.getString("hide");
                }

                // With state defaulting to "1", a card whose state is missing can still be opened,
                // because the click listeners open a profile only when state equals "1".
                String state = "1";
                if (toYouLikeObject.isNull("state") == false) {
                    state = toYouLikeObject.getString("state");
                }

                TodayDatingCard toYouLikeDataCard = new TodayDatingCard();
                toYouLikeDataCard.setCardType(0);
                toYouLikeDataCard.setIdx(dating_idx);
                toYouLikeDataCard.setUid(useridx);
                toYouLikeDataCard.setNickName(nickname);
                toYouLikeDataCard.setRegion(region);
                // The suffixes are appended even to empty values, so a missing age still yields
                // the bare suffix on the card.
                toYouLikeDataCard.setAge(age + "세");
                toYouLikeDataCard.setBody(body + "체형");
                toYouLikeDataCard.setBloodType(blood + "형");
                toYouLikeDataCard.setReligion(religion);
                toYouLikeDataCard.setProfileUrl(profileUrl);
                toYouLikeDataCard.setdDay(dDay);
                toYouLikeDataCard.setDate(date);
                toYouLikeDataCard.setPayType(type);
                toYouLikeDataCard.setMatchingState(matchingState);
                toYouLikeDataCard.setState(state);

                if (open.equals("Y") == true) {
                    toYouLikeDataCard.setOpen(true);
                } else {
                    toYouLikeDataCard.setOpen(false);
                }

                // Only "L" and "AL" set a like type (1 and 2); any other status leaves the card's
                // default like type.
                if (status.equals("L") == true) {
                    toYouLikeDataCard.setLikeType(1);
                } else if (status.equals("AL") == true) {
                    toYouLikeDataCard.setLikeType(2);
                }
                if (hide.equals("Y") == true) {
                    toYouLikeDataCard.setHide(true);
                } else {
                    toYouLikeDataCard.setHide(false);
                }
                likeYouDatingAdapter.add(toYouLikeDataCard);
            }


            // Example: total 25 with 10 cards loaded → 25 > 10, so a more card is added and the
            // count becomes 11. Its click removes it and requests offset 10; after 20 cards the
            // card is added again, and after all 25 it is not. getInt throws when total is absent,
            // which skips the notify and resize below.
            int totoalForYou = toYoulikeObject.getInt("total");
            if (totoalForYou > likeYouDatingAdapter.getCount()) {
                TodayDatingCard moreCard = new TodayDatingCard();
                moreCard.setCardType(2);
                likeYouDatingAdapter.add(moreCard);
            }

            likeYouDatingAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged, so the resize works from the updated rows,
            // including any more card.
            MatrixUtil.setListViewHeightBasedOnChildren(listLikeYou);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as displayLikeToYou, for the like-me list: an optional clear, one cardType-0 card
     * per user with empty-string defaults, then a cardType-2 more card when the total exceeds the
     * count. Its more card asks for the next page under code 30013.
     */
    protected void displayLikeToMe(JSONObject toMelikeObject, boolean fresh) {
        try {
            JSONArray toMeLikeJsonArray = toMelikeObject.getJSONArray("users");
            if (toMeLikeJsonArray.length() > 0) {
                txtNoLikeMe.setVisibility(View.GONE);
                listLikeMe.setVisibility(View.VISIBLE);
            } else {
                txtNoLikeMe.setVisibility(View.VISIBLE);
                listLikeMe.setVisibility(View.GONE);
            }

            if (fresh == true) {
                likeMeDatingAdapter.clear();
            }

            for (int i = 0; i < toMeLikeJsonArray.length(); i++) {
                JSONObject toMeLikeObject = toMeLikeJsonArray.getJSONObject(i);

                String dating_idx = "";
                if (toMeLikeObject.isNull("dating_idx") == false) {
                    dating_idx = toMeLikeObject.getString("dating_idx");
                }

                String useridx = "";
                if (toMeLikeObject.isNull("useridx") == false) {
                    useridx = toMeLikeObject.getString("useridx");
                }

                String nickname = "";
                if (toMeLikeObject.isNull("nickname") == false) {
                    nickname = toMeLikeObject.getString("nickname");
                }

                String region = "";
                if (toMeLikeObject.isNull("addr") == false) {
                    region = toMeLikeObject.getString("addr");
                }

                String age = "";
                if (toMeLikeObject.isNull("age") == false) {
                    age = toMeLikeObject.getString("age");
                }

                String body = "";
                if (toMeLikeObject.isNull("body") == false) {
                    body = toMeLikeObject.getString("body");
                }

                String blood = "";
                if (toMeLikeObject.isNull("blood") == false) {
                    blood = toMeLikeObject.getString("blood");
                }

                String religion = "";
                if (toMeLikeObject.isNull("religion") == false) {
                    religion = toMeLikeObject.getString("religion");
                }

                String matchingState = "";
                if (toMeLikeObject.isNull("maching_state") == false) {
                    matchingState = toMeLikeObject.getString("maching_state");
                }

                String status = "";
                if (toMeLikeObject.isNull("status") == false) {
                    status = toMeLikeObject.getString("status");
                }

                String profileUrl = "";
                if (toMeLikeObject.isNull("photo") == false) {
                    profileUrl = toMeLikeObject.getString("photo");
                }

                String dDay = "";
                if (toMeLikeObject.isNull("d-day") == false) {
                    dDay = toMeLikeObject.getString("d-day");
                }

                String open = "";
                if (toMeLikeObject.isNull("open") == false) {
                    open = toMeLikeObject.getString("open");
                }

                String date = "";
                if (toMeLikeObject.isNull("date") == false) {
                    date = toMeLikeObject.getString("date");
                }

                String type = "";
                if (toMeLikeObject.isNull("type") == false) {
                    type = toMeLikeObject.getString("type");
                }

                String hide = "";
                if (toMeLikeObject.isNull("hide") == false) {
                    hide = toMeLikeObject.getString("hide");
                }

                String state = "1";
                if (toMeLikeObject.isNull("state") == false) {
                    state = toMeLikeObject.getString("state");
                }

                TodayDatingCard toMeLikeDataCard = new TodayDatingCard();
                toMeLikeDataCard.setCardType(0);
                toMeLikeDataCard.setIdx(dating_idx);
                toMeLikeDataCard.setUid(useridx);
                toMeLikeDataCard.setNickName(nickname);
                toMeLikeDataCard.setRegion(region);
                toMeLikeDataCard.setAge(age + "세");
                toMeLikeDataCard.setBody(body + "체형");
                toMeLikeDataCard.setBloodType(blood + "형");
                toMeLikeDataCard.setReligion(religion);
                toMeLikeDataCard.setProfileUrl(profileUrl);
                toMeLikeDataCard.setdDay(dDay);
                toMeLikeDataCard.setDate(date);
                toMeLikeDataCard.setPayType(type);
                toMeLikeDataCard.setMatchingState(matchingState);
                toMeLikeDataCard.setState(state);

                if (open.equals("Y") == true) {
                    toMeLikeDataCard.setOpen(true);
                } else {
                    toMeLikeDataCard.setOpen(false);
                }

                if (status.equals("L") == true) {
                    toMeLikeDataCard.setLikeType(1);
                } else if (status.equals("AL") == true) {
                    toMeLikeDataCard.setLikeType(2);
                }
                if (hide.equals("Y") == true) {
                    toMeLikeDataCard.setHide(true);
                } else {
                    toMeLikeDataCard.setHide(false);
                }
                likeMeDatingAdapter.add(toMeLikeDataCard);
            }

            // By the time a paged response arrives, the click listener has already removed the
            // previous more card, so the count covers only the profile cards.
            int totoalForMe = toMelikeObject.getInt("total");
            if (totoalForMe > likeMeDatingAdapter.getCount()) {
                TodayDatingCard moreCard = new TodayDatingCard();
                moreCard.setCardType(2);
                likeMeDatingAdapter.add(moreCard);
            }

            likeMeDatingAdapter.notifyDataSetChanged();
            MatrixUtil.setListViewHeightBasedOnChildren(listLikeMe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the high-me grid from the users array, clearing it first when fresh is true. The keys
     * useridx, open, photo, nickname, d-day and regdate are read without a null check, so a user
     * lacking one throws, and the catch skips the notify, the more label and the scroll. Paging
     * here uses txtHighToMeMore, not a card in the adapter.
     */
    protected void displayHighToMe(JSONObject toMeHighObject, boolean fresh) {
        try {
            JSONArray toMeHighJsonArray = toMeHighObject.getJSONArray("users");
            if (toMeHighJsonArray.length() > 0) {
                txtNoHighMe.setVisibility(View.GONE);
                gridViewMe.setVisibility(View.VISIBLE);
            } else {
                txtNoHighMe.setVisibility(View.VISIBLE);
                gridViewMe.setVisibility(View.GONE);
            }

            if (fresh == true) {
                starMeGridProfileAdapter.clear();
            }

            for (int i = 0; i < toMeHighJsonArray.length(); i++) {
                JSONObject toMeHighUser = toMeHighJsonArray.getJSONObject(i);
                String uid = toMeHighUser.getString("useridx");
                String open = toMeHighUser.getString("open");
                String photo = toMeHighUser.getString("photo");
                String nickname = toMeHighUser.getString("nickname");
                String dday = toMeHighUser.getString("d-day");
                String regdate = toMeHighUser.getString("regdate");
                String matching = "";
                if (toMeHighUser.isNull("maching_state") == false) {
                    matching = toMeHighUser.getString("maching_state");
                }
                String state = "1";
                if (toMeHighUser.isNull("state") == false) {
                    state = toMeHighUser.getString("state");
                }

                TodayDatingCard starMeGridProfileCard = new TodayDatingCard();
                starMeGridProfileCard.setUid(uid);
                // Only "Y" makes the card open; a tap on a closed high-me card sends the open
                // request handled under 30017 instead of showing a profile.
                if (open.equals("Y") == true) {
                    starMeGridProfileCard.setOpen(true);
                } else {
                    starMeGridProfileCard.setOpen(false);
                }
                starMeGridProfileCard.setProfileUrl(photo);
                starMeGridProfileCard.setNickName(nickname);
                starMeGridProfileCard.setdDay(dday);
                starMeGridProfileCard.setDate(regdate);
                starMeGridProfileCard.setState(state);
                starMeGridProfileCard.setMatchingState(matching);
                starMeGridProfileAdapter.add(starMeGridProfileCard);
            }

            starMeGridProfileAdapter.notifyDataSetChanged();
            // Example: total 30 with 24 loaded → label visible; total 24 with 24 loaded → label
            // hidden.
            int totoalForMe = toMeHighObject.getInt("total");
            if (totoalForMe > starMeGridProfileAdapter.getCount()) {
                txtHighToMeMore.setVisibility(View.VISIBLE);
            } else {
                txtHighToMeMore.setVisibility(View.GONE);
            }

            // Scrolls the grid toward its last card after both full and appended loads.
            gridViewMe.smoothScrollToPosition(starMeGridProfileAdapter.getCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as displayHighToMe, for the high-you grid, with paging under 30014; closed
     * cards here are opened by the click listener on the device, without a request.
     */
    protected void displayHighToYou(JSONObject toYouHighObject, boolean fresh) {
        try {
            JSONArray toYouHighJsonArray = toYouHighObject.getJSONArray("users");
            if (toYouHighJsonArray.length() > 0) {
                txtNoHighYou.setVisibility(View.GONE);
                gridViewYou.setVisibility(View.VISIBLE);
            } else {
                txtNoHighYou.setVisibility(View.VISIBLE);
                gridViewYou.setVisibility(View.GONE);
            }

            if (fresh == true) {
                starYouGridProfileAdapter.clear();
            }

            for (int i = 0; i < toYouHighJsonArray.length(); i++) {
                JSONObject toYouHighUser = toYouHighJsonArray.getJSONObject(i);
                String uid = toYouHighUser.getString("useridx");
                String open = toYouHighUser.getString("open");
                String photo = toYouHighUser.getString("photo");
                String nickname = toYouHighUser.getString("nickname");
                String dday = toYouHighUser.getString("d-day");
                String regdate = toYouHighUser.getString("regdate");
                String matching = "";
                if (toYouHighUser.isNull("maching_state") == false) {
                    matching = toYouHighUser.getString("maching_state");
                }
                String state = "1";
                if (toYouHighUser.isNull("state") == false) {
                    state = toYouHighUser.getString("state");
                }

                TodayDatingCard starYouGridProfileCard = new TodayDatingCard();
                starYouGridProfileCard.setUid(uid);
                if (open.equals("Y") == true) {
                    starYouGridProfileCard.setOpen(true);
                } else {
                    starYouGridProfileCard.setOpen(false);
                }
                starYouGridProfileCard.setProfileUrl(photo);
                starYouGridProfileCard.setNickName(nickname);
                starYouGridProfileCard.setdDay(dday);
                starYouGridProfileCard.setDate(regdate);
                starYouGridProfileCard.setState(state);
                starYouGridProfileCard.setMatchingState(matching);
                starYouGridProfileAdapter.add(starYouGridProfileCard);
            }

            starYouGridProfileAdapter.notifyDataSetChanged();
            int totoalForYou = toYouHighObject.getInt("total");
            if (totoalForYou > starYouGridProfileAdapter.getCount()) {
                txtHighToYouMore.setVisibility(View.VISIBLE);
            } else {
                txtHighToYouMore.setVisibility(View.GONE);
            }

            // After an appended page, schedules scrollBottomRunnable one second later to move the
            // outer scroll view down to the new cards; a full reload schedules nothing.
            if (fresh == false) {
                m_Handler.postDelayed(scrollBottomRunnable, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the visitor grid from the visitor block of a 30011 or 30019 response. No open key is
     * read, and every visitor card is created open, so a tap goes straight to the profile when
     * state is "1".
     */
    protected void displayVisitor(JSONObject toYouHighObject, boolean fresh) {
        try {
            JSONArray toYouHighJsonArray = toYouHighObject.getJSONArray("users");
            if (toYouHighJsonArray.length() > 0) {
                txtNoVisitor.setVisibility(View.GONE);
                gridViewVisitor.setVisibility(View.VISIBLE);
            } else {
                txtNoVisitor.setVisibility(View.VISIBLE);
                gridViewVisitor.setVisibility(View.GONE);
            }

            if (fresh == true) {
                visitorGridProfileAdapter.clear();
            }

            for (int i = 0; i < toYouHighJsonArray.length(); i++) {
                JSONObject visitorUser = toYouHighJsonArray.getJSONObject(i);
                String uid = visitorUser.getString("useridx");
                String photo = visitorUser.getString("photo");
                String nickname = visitorUser.getString("nickname");
                String dday = visitorUser.getString("d-day");
                String regdate = visitorUser.getString("regdate");
                String matching = "";
                if (visitorUser.isNull("maching_state") == false) {
                    matching = visitorUser.getString("maching_state");
                }
                String state = "1";
                if (visitorUser.isNull("state") == false) {
                    state = visitorUser.getString("state");
                }

                TodayDatingCard starYouGridProfileCard = new TodayDatingCard();
                starYouGridProfileCard.setUid(uid);

                starYouGridProfileCard.setOpen(true);

                starYouGridProfileCard.setProfileUrl(photo);
                starYouGridProfileCard.setNickName(nickname);
                starYouGridProfileCard.setdDay(dday);
                starYouGridProfileCard.setDate(regdate);
                starYouGridProfileCard.setState(state);
                starYouGridProfileCard.setMatchingState(matching);
                visitorGridProfileAdapter.add(starYouGridProfileCard);
            }

            visitorGridProfileAdapter.notifyDataSetChanged();
            int totoalForYou = toYouHighObject.getInt("total");
            if (totoalForYou > visitorGridProfileAdapter.getCount()) {
                txtVisitorMore.setVisibility(View.VISIBLE);
            } else {
                txtVisitorMore.setVisibility(View.GONE);
            }

            if (fresh == false) {
                m_Handler.postDelayed(scrollBottomRunnable, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so every response is parsed and drawn on the UI thread whatever
     * thread calls onJsonResult_HTTP. msg.what is the request code passed to sendRequest, and the
     * response body arrives in the bundle under "data".
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String data = null;
            JSONObject jsonData = null;
            switch (msg.what) {
                // Full reload. Success also leaves edit mode and resets txtDelete to "0", so
                // checks are dropped from the screen after every delete or refresh. The refresh
                // spinner is stopped whatever the outcome.
                case 30011:
                    data = msg.getData().getString("data");
                    // Stopped before parsing begins, so a malformed body cannot leave the refresh
                    // spinner running.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        String returnCode = jsonObject.getString("return_code");
                        // On a failure code, edit mode, the tag and the current cards all stay as
                        // they were.
                        if (returnCode.equals("S000") == true) {
                            likeYouDatingAdapter.setDeleteMode(false);
                            likeMeDatingAdapter.setDeleteMode(false);
                            starMeGridProfileAdapter.setDeleteMode(false);
                            starYouGridProfileAdapter.setDeleteMode(false);
                            visitorGridProfileAdapter.setDeleteMode(false);
                            txtDelete.setText("편집");
                            txtDelete.setTag("0");

                            // Here the heart value is stored only on success; the other branches
                            // store it whatever the return code.
                            if (jsonObject.isNull("heart") == false) {
                                String strHeart = jsonObject.getString("heart");
                                myApplication.writeMyHeart(strHeart);
                            }

                            // All four list objects are fetched before any is drawn, so a missing
                            // key throws before any adapter is cleared.
                            JSONObject toYoulikeObject = jsonObject.getJSONObject("ilike_list");
                            JSONObject toMelikeObject = jsonObject.getJSONObject("melike_list");
                            JSONObject toYouHighObject = jsonObject.getJSONObject("ihigh_lists");
                            JSONObject toMeHighObject = jsonObject.getJSONObject("mehigh_lists");

                            displayLikeToYou(toYoulikeObject, true);
                            displayLikeToMe(toMelikeObject, true);
                            displayHighToYou(toYouHighObject, true);
                            displayHighToMe(toMeHighObject, true);

                            // visitor_show must be present; if it is absent, getString throws
                            // after the four lists are drawn, leaving the visitor section as it
                            // was.
                            if (jsonObject.getString("visitor_show").equals("Y")) {
                                txtVisitor.setVisibility(View.VISIBLE);
                                JSONObject toYouHighVisitor = jsonObject.getJSONObject("visitor");
                                displayVisitor(toYouHighVisitor, true);
                            } else {

                                // When visitors are not shown, the header, grid, empty label and
                                // more label are all hidden, so the section takes no space.
                                txtVisitor.setVisibility(View.GONE);
                                gridViewVisitor.setVisibility(View.GONE);
                                txtNoVisitor.setVisibility(View.GONE);
                                txtVisitorMore.setVisibility(View.GONE);
                            }

                        } else {
                            // Failure messages go to MessageManager with no listener and return
                            // type 0, unlike the 30017 success path, which passes this activity.
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;
                // Like-you page: dismisses the loadingTask spinner, stores the heart value
                // whatever the code, and on S000 appends through displayLikeToYou. The click
                // already removed this list's more card, so on failure the list has no more card
                // until the next full reload.
                case 30012:
                    data = msg.getData().getString("data");
                    if (progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }

                        if (return_code.equals("S000") == true) {
                            JSONObject likeObject = jsonObject.getJSONObject("ilike_list");
                            displayLikeToYou(likeObject, false);
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Like-me page, handled like 30012 but with the melike_list object and
                // displayLikeToMe.
                case 30013:
                    data = msg.getData().getString("data");
                    if (progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }

                        if (return_code.equals("S000") == true) {
                            JSONObject likeObject = jsonObject.getJSONObject("melike_list");
                            displayLikeToMe(likeObject, false);
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // High-you page; the more label hidden on click reappears only if displayHighToYou
                // runs on success and finds users remaining.
                case 30014:
                    data = msg.getData().getString("data");
                    if (progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (return_code.equals("S000") == true) {
                            JSONObject highObject = jsonObject.getJSONObject("ihigh_lists");
                            displayHighToYou(highObject, false);
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;
                // High-me page, handled like 30014 but with the mehigh_lists object and
                // displayHighToMe.
                case 30015:
                    data = msg.getData().getString("data");
                    if (progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (return_code.equals("S000") == true) {
                            JSONObject highObject = jsonObject.getJSONObject("mehigh_lists");
                            displayHighToMe(highObject, false);
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;
                // Answer to every delete, single (4018 to 4022) or bulk (802). Success sends the
                // same full reload as requestList, which also leaves edit mode; the server's msg
                // is shown whenever present, on success or failure.
                case 30016:
                    data = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");

                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }

                        if (return_code.equals("S000") == true) {
                            String params = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "", 0);
                            httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30011);
                        }

                        if (jsonObject.isNull("msg") == false) {
                            jsonData = jsonObject.getJSONObject("msg");
                            MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;
                // Answer to tapping a closed high-me card. On success the server's msg is shown
                // with this activity as listener and return type 4051, which onClickYes handles by
                // sending the second request under 30018; if there is no msg, nothing more
                // happens. The card is not opened at this step.
                case 30017:
                    data = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }

                        if (return_code.equals("S000") == true) {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, DatingListActivity.this, jsonData, 4051);
                            }
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }

                    break;
                // Second step of opening a high-me card; only on success does the grid change.
                case 30018:
                    data = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }

                        if (return_code.equals("S000") == true) {
                            // Marks the first card whose uid equals highMeUid as open and redraws
                            // the grid, so the next tap opens its profile; if no loaded card
                            // matches, nothing changes.
                            for (int i = 0; i < starMeGridProfileAdapter.getCount(); i++) {
                                TodayDatingCard deleteMateCard = starMeGridProfileAdapter.getItem(i);
                                if (highMeUid.equals(deleteMateCard.getUid()) == true) {
                                    deleteMateCard.setOpen(true);
                                    starMeGridProfileAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        if (jsonObject.isNull("msg") == false) {
                            jsonData = jsonObject.getJSONObject("msg");
                            MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;

                // Visitor page, appended with fresh false; the visitor_show check from 30011 is
                // not repeated here.
                case 30019:
                    data = msg.getData().getString("data");
                    if (progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");
                        if (jsonObject.isNull("heart") == false) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (return_code.equals("S000") == true) {
                            JSONObject visitorObject = jsonObject.getJSONObject("visitor");

                            displayVisitor(visitorObject, false);
                        } else {
                            if (jsonObject.isNull("msg") == false) {
                                jsonData = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(DatingListActivity.this, null, jsonData, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data + " " + e.getMessage());
                    }
                    break;
            }
        }
    };

    // Scrolls down until the bottom is reached; stops if the scroll view cannot be measured
    private Runnable scrollBottomRunnable = new Runnable() {
        public void run() {
            boolean retry = false;
            try {
                // A ScrollView hosts a single child, so this is the content view, and its bottom
                // is the full content height.
                View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                // diff is how far the content's bottom lies below the visible area. Example:
                // bottom 2400, height 1800, scrollY 400 → diff 200, so fullScroll runs and the
                // runnable reposts in one second; with scrollY at 600, diff is 0 and it stops.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                retry = true;

                if (diff == 0) {
                    retry = false;
                } else {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retry == true) {
                    m_Handler.postDelayed(scrollBottomRunnable, 1000);
                }
            }
        }
    };

    @Override
    public void onJsonResult_HTTP(String data, int req_code) {
        // Only hands the response over: the body goes into a Bundle and the request code into
        // what, so all parsing and view updates happen on the main looper.
        Message message = m_Handler.obtainMessage();
        message.what = req_code;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    /**
     * Reloads everything each time the activity becomes visible, including on return from a
     * profile screen, so the 30011 success branch resets edit mode each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestList();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Attached to each flip animation in the high-you and visitor grids; its callbacks are empty,
     * so the card is marked open only by the setOpen call made before the animation starts.
     */
    private Animation.AnimationListener animationMeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Pull-to-refresh runs the same full reload as onStart; the 30011 branch turns the spinner off
     * whatever the outcome.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        public void onRefresh() {
            requestList();
        }
    };

    /**
     * Pull-to-refresh is enabled only at scroll position 0, so a downward drag in mid-content
     * scrolls the view up instead of starting a reload.
     */
    private OnScrollChangedListener onScrollChangeListener = new OnScrollChangedListener() {
        public void onScrollChanged() {

            if (scrollView.getScrollY() == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    };

    /**
     * Acts on taps in the like-you list by card type. A profile card (0) opens
     * MemberProfileActivity outside edit mode or toggles its delete mark in edit mode. The more
     * card (2) is removed and the next page is requested under 30012.
     */
    public OnItemClickListener clickLikeYouListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodayDatingCard data = likeYouDatingAdapter.getItem(position);
            if (data.getCardType() == 0) {
                if (likeYouDatingAdapter.isDeleteMode() == false) {
                    // Cards whose state is anything but "1" do not open; the tap does nothing.
                    if (data.getState().equals("1") == true) {
                        Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
                        intent.putExtra("KEY_UID", data.getUid());
                        // KEY_PRE is 6 for both like lists, 4 for high-me, 5 for high-you and 9
                        // for visitors; the profile screen receives it as an extra.
                        intent.putExtra("KEY_PRE", 6);
                        intent.putExtra("KEY_QUESTION", 0);
                        intent.putExtra("KEY_DATATYPE", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                    }
                } else {
                    if (!data.isCheckDelete()) {
                        data.setCheckDelete(true);
                    } else {
                        data.setCheckDelete(false);
                    }
                    likeYouDatingAdapter.notifyDataSetChanged();
                    // Updates txtDelete so that it confirms a delete while any card is marked and
                    // closes edit mode once none is.
                    changeMenuDeleteStatus();
                }
            } else if (data.getCardType() == 2) {
                // Removed before counting, so the offset counts only profile cards. Example: 10
                // cards plus the more card → remove → offset 10.
                likeYouDatingAdapter.remove(data);
                loadingTask();
                String params = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "ilike", likeYouDatingAdapter.getCount());
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30012);
            }
        }
    };

    /**
     * Mirror of clickLikeYouListener for the like-me list; its more card requests the next page
     * with type "melike" under 30013.
     */
    public OnItemClickListener clickLikeMeListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodayDatingCard data = likeMeDatingAdapter.getItem(position);
            if (data.getCardType() == 0) {
                if (likeMeDatingAdapter.isDeleteMode() == false) {
                    if (data.getState().equals("1") == true) {
                        Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
                        intent.putExtra("KEY_UID", data.getUid());
                        intent.putExtra("KEY_PRE", 6);
                        intent.putExtra("KEY_QUESTION", 0);
                        intent.putExtra("KEY_DATATYPE", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                    }
                } else {
                    if (!data.isCheckDelete()) {
                        data.setCheckDelete(true);
                    } else {
                        data.setCheckDelete(false);
                    }
                    likeMeDatingAdapter.notifyDataSetChanged();
                    changeMenuDeleteStatus();
                }
            } else if (data.getCardType() == 2) {
                likeMeDatingAdapter.remove(data);
                loadingTask();
                String params = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "melike", likeMeDatingAdapter.getCount());
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30013);
            }
        }
    };

    /**
     * Records section 0 and the pressed position for onCreateContextMenu and onClickYes, then
     * registers the list for a context menu. Returning false leaves the long press unconsumed, so
     * the list goes on to open a context menu, which registerForContextMenu routes to this
     * activity.
     */
    public OnItemLongClickListener longClickLikeYouListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
            groupId = 0;
            groupPostion = i;
            registerForContextMenu(listLikeYou);
            return false;
        }
    };
    /**
     * Same as the like-you handler, with section 1.
     */
    public OnItemLongClickListener longClickLikeMeListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
            groupId = 1;
            groupPostion = i;
            registerForContextMenu(listLikeMe);
            return false;
        }
    };
    /**
     * Section 2, for the high-you grid.
     */
    public OnItemLongClickListener longClickHighYouListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
            groupId = 2;
            groupPostion = i;
            registerForContextMenu(gridViewYou);
            return false;
        }
    };
    /**
     * Section 4, for the visitor grid.
     */
    public OnItemLongClickListener longClickVisitorListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
            groupId = 4;
            groupPostion = i;
            registerForContextMenu(gridViewVisitor);
            return false;
        }
    };
    /**
     * Section 3, for the high-me grid; these ids must match the cases in onContextItemSelected,
     * where 3 maps to return type 4021 and the "mehigh" delete.
     */
    public OnItemLongClickListener longClickHighMeListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
            groupId = 3;
            groupPostion = i;
            registerForContextMenu(gridViewMe);
            return false;
        }
    };
    /**
     * Outside edit mode, an open high-me card opens its profile when its state is "1". A closed
     * one is not flipped on the device; instead its uid is saved in highMeUid and sent with "Y"
     * under 30017. In edit mode a tap toggles the card's delete mark and updates txtDelete.
     */
    public OnItemClickListener gridMeItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodayDatingCard data = starMeGridProfileAdapter.getItem(position);
            if (starMeGridProfileAdapter.isDeleteMode() == false) {
                if (data.isOpen()) {
                    if (data.getState().equals("1") == true) {
                        Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
                        intent.putExtra("KEY_UID", data.getUid());
                        intent.putExtra("KEY_PRE", 4);
                        intent.putExtra("KEY_QUESTION", 0);
                        intent.putExtra("KEY_DATATYPE", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                    }
                } else {
                    highMeUid = data.getUid();
                    String params = WebDataObject.datingHistoryOpenHighMe(myApplication.readMemberUid(), data.getUid(), "Y");
                    httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30017);
                }
            } else {
                if (data.isCheckDelete()) {
                    data.setCheckDelete(false);
                } else {
                    data.setCheckDelete(true);
                }
                starMeGridProfileAdapter.notifyDataSetChanged();
                changeMenuDeleteStatus();
            }

        }
    };

    /**
     * Outside edit mode, an open high-you card opens its profile when its state is "1". A closed
     * one is opened on the device only: setOpen(true) runs before the flip starts, so a second tap
     * opens the profile, and no request is sent. In edit mode a tap toggles the card's delete
     * mark.
     */
    public OnItemClickListener gridYouItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodayDatingCard data = starYouGridProfileAdapter.getItem(position);
            if (starYouGridProfileAdapter.isDeleteMode() == false) {
                if (data.isOpen() == true) {
                    if (data.getState().equals("1") == true) {
                        Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
                        intent.putExtra("KEY_UID", data.getUid());
                        intent.putExtra("KEY_PRE", 5);
                        intent.putExtra("KEY_QUESTION", 0);
                        intent.putExtra("KEY_DATATYPE", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                    }
                } else {
                    data.setOpen(true);
                    Flip3dAnimation rotation = new Flip3dAnimation(view);
                    rotation.setAnimationListener(animationMeListener);
                    rotation.applyPropertiesInRotation();
                    view.startAnimation(rotation);
                }
            } else {
                if (data.isCheckDelete()) {
                    data.setCheckDelete(false);
                } else {
                    data.setCheckDelete(true);
                }
                starYouGridProfileAdapter.notifyDataSetChanged();
                changeMenuDeleteStatus();
            }
        }
    };

    /**
     * Same as the high-you listener, with KEY_PRE 9; since displayVisitor creates every visitor
     * card open, these cards take the profile branch.
     */
    public OnItemClickListener gridVisitorItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodayDatingCard data = visitorGridProfileAdapter.getItem(position);
            if (visitorGridProfileAdapter.isDeleteMode() == false) {
                if (data.isOpen() == true) {
                    if (data.getState().equals("1") == true) {
                        Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
                        intent.putExtra("KEY_UID", data.getUid());
                        intent.putExtra("KEY_PRE", 9);
                        intent.putExtra("KEY_QUESTION", 0);
                        intent.putExtra("KEY_DATATYPE", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                    }
                } else {
                    data.setOpen(true);
                    Flip3dAnimation rotation = new Flip3dAnimation(view);
                    rotation.setAnimationListener(animationMeListener);
                    rotation.applyPropertiesInRotation();
                    view.startAnimation(rotation);
                }
            } else {
                if (data.isCheckDelete()) {
                    data.setCheckDelete(false);
                } else {
                    data.setCheckDelete(true);
                }
                visitorGridProfileAdapter.notifyDataSetChanged();
                changeMenuDeleteStatus();
            }
        }
    };

    /**
     * Only return type 801 closes the screen, with the right-slide transition; OK on any other
     * notice is ignored.
     */
    @Override
    public void onClickOk(int req_code) {
        if (req_code == 801) {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }

    /**
     * Carries out a confirmed action by return type. 4018 to 4022 delete the single card at
     * groupPostion from the section picked in onContextItemSelected, 4051 completes opening a
     * high-me card, and 802 sends one bulk delete of every marked card. All deletes answer under
     * 30016, which reloads the screen on success.
     */
    @Override
    public void onClickYes(int req_code) {
        switch (req_code) {
            case 4018:
                // groupPostion comes from the latest long press; the two list cases skip the more
                // card, which this class creates without a uid.
                TodayDatingCard data = likeYouDatingAdapter.getItem(groupPostion);
                if (data.getCardType() == 2) {
                    break;
                }
                String paramILike = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), data.getUid(), "ilike", null, null, null, null, null);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramILike, 30016);
                break;
            case 4019:
                data = likeMeDatingAdapter.getItem(groupPostion);
                if (data.getCardType() == 2) {
                    break;
                }
                String paramULike = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), data.getUid(), "melike", null, null, null, null, null);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramULike, 30016);
                break;
            case 4020:
                // The grid adapters receive only profile cards in this class, so no card-type
                // check is made here.
                data = starYouGridProfileAdapter.getItem(groupPostion);
                String paramHighU = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), data.getUid(), "ihigh", null, null, null, null, null);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramHighU, 30016);
                break;
            case 4021:
                data = starMeGridProfileAdapter.getItem(groupPostion);
                String paramHighME = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), data.getUid(), "mehigh", null, null, null, null, null);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramHighME, 30016);
                break;
            case 4022:
                data = visitorGridProfileAdapter.getItem(groupPostion);
                String paramVisitor = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), data.getUid(), "visitor", null, null, null, null, null);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramVisitor, 30016);
                break;
            case 4051:
                // Reuses the uid saved by the earlier tap; this request sends "N", where the first
                // sent "Y".
                String params = WebDataObject.datingHistoryOpenHighMe(myApplication.readMemberUid(), highMeUid, "N");
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), params, 30018);
                break;
            case 802:
                // Collects the uids of marked cards into one array per section, in the same order
                // getDeleteCheckCount scans; sections with nothing marked send empty arrays.
                JSONArray paramLikeYouArray = new JSONArray();
                JSONArray paramLikeMeArray = new JSONArray();
                JSONArray paramHighMeArray = new JSONArray();
                JSONArray paramHighYouArray = new JSONArray();
                JSONArray paramVisitorArray = new JSONArray();

                for (int i = 0; i < likeYouDatingAdapter.getCount(); i++) {
                    data = likeYouDatingAdapter.getItem(i);
                    if (data.isCheckDelete() == true) {
                        paramLikeYouArray.put(data.getUid());
                    }
                }
                for (int i = 0; i < likeMeDatingAdapter.getCount(); i++) {
                    data = likeMeDatingAdapter.getItem(i);
                    if (data.isCheckDelete() == true) {
                        paramLikeMeArray.put(data.getUid());
                    }
                }
                for (int i = 0; i < starMeGridProfileAdapter.getCount(); i++) {
                    data = starMeGridProfileAdapter.getItem(i);
                    if (data.isCheckDelete() == true) {
                        paramHighMeArray.put(data.getUid());
                    }
                }
                for (int i = 0; i < starYouGridProfileAdapter.getCount(); i++) {
                    data = starYouGridProfileAdapter.getItem(i);
                    if (data.isCheckDelete() == true) {
                        paramHighYouArray.put(data.getUid());
                    }
                }

                for (int i = 0; i < visitorGridProfileAdapter.getCount(); i++) {
                    data = visitorGridProfileAdapter.getItem(i);
                    if (data.isCheckDelete() == true) {
                        paramVisitorArray.put(data.getUid());
                    }
                }

                // The single-card uid and type are empty here, and the arrays carry the selection.
                // Example: two like-me cards and one visitor marked → a like-me array of 2, a
                // visitor array of 1, and the other three empty.
                String paramAll = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), "", "", paramLikeYouArray, paramLikeMeArray, paramHighMeArray, paramHighYouArray, paramVisitorArray);
                httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), paramAll, 30016);
                break;
        }
    }

    /**
     * Declining any confirmation changes nothing; groupPostion, highMeUid, the marks and edit mode
     * all stay as they were.
     */
    @Override
    public void onClickNo(int req_code) {

    }
}
