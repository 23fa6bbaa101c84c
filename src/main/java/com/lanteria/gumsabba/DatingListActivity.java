/*
 * Shows the member's dating history in five sections inside one pull-to-refresh scroll view: two
 * lists of like cards, two grids of high-rated profiles and a visitor grid, all loaded from a
 * single server endpoint. onStart and pull-to-refresh send a full-list request. Every reply
 * arrives in onJsonResult_HTTP, is posted to m_Handler and dispatched by its numeric request code
 * to display methods that rebuild or append to the matching adapter. Paging, single deletion from
 * the long-press context menu, batch deletion through the edit button's tag states, and opening
 * high-me cards each pair a request with a handled reply, and every successful deletion ends with
 * a full reload. The long-press listeners store groupId and groupPostion, which the context menu
 * and the confirmation callback read later, so that order of calls must hold.
 */
package com.lanteria.gumsabba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click handler, HTTP callback and notice-dialog listener. The request code passed
 * as the third argument of httpManager.sendRequest comes back as msg_what and selects the case in
 * m_Handler.
 */
public class DatingListActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	/**
	 * Created in onCreate with this activity as its callback; every request made here carries the
	 * reply code that m_Handler switches on.
	 */
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;

	private ImageButton btnBack = null;
	/**
	 * Edit/delete/close button. Its tag string holds the current mode and onClick branches on it,
	 * so text and tag are always changed together.
	 */
	private TextView txtDelete = null;

	private SwipeRefreshLayout swipeRefreshLayout = null;
	/**
	 * Adapters for the two like lists. Each holds member cards of type 0, plus possibly one
	 * trailing card of type 2 that requests the next page when tapped.
	 */
	private DatingLikeAdapter likeMeDatingAdapter = null;
	private DatingLikeAdapter likeYouDatingAdapter = null;
	private ListView listLikeMe = null;
	private ListView listLikeYou = null;

	/**
	 * The grid adapters never receive a paging card; paging for the grids uses the separate link
	 * text views below.
	 */
	private GridProfileAdapter starMeGridProfileAdapter = null;
	private GridProfileAdapter starYouGridProfileAdapter = null;
	private GridProfileAdapter visitorGridProfileAdapter = null;
	private ExpandableHeightGridView gridViewMe = null;
	private ExpandableHeightGridView gridViewYou = null;
	private ExpandableHeightGridView gridViewVisitor = null;

	private TextView txtVisitor = null;
	
	/**
	 * Paging links for the grids, hidden until a display method sees a server total larger than
	 * the number of loaded cards.
	 */
	private TextView txtHighToMeMore = null;
	private TextView txtHighToYouMore = null;
	private TextView txtVisitorMore = null;
	/**
	 * Empty-state labels, shown in place of their list or grid when a response carries an empty
	 * users array.
	 */
	private TextView txtNoLikeYou = null;
	private TextView txtNoLikeMe = null;
	private TextView txtNoHighMe = null;
	private TextView txtNoHighYou = null;
	private TextView txtNoVisitor = null;

	private ScrollView scrollView = null;
	/**
	 * Replaced on each loadingTask call and dismissed by the paging reply cases.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Section of the last long-pressed item: 0 like-you list, 1 like-me list, 2 high-you grid, 3
	 * high-me grid, 4 visitor grid. It becomes the context menu item id, which
	 * onContextItemSelected switches on.
	 */
	private int groupId = -1;
	/**
	 * Adapter index of the last long-pressed item, read back by onClickYes to find the card to
	 * delete.
	 */
	private int groupPostion = -1;
	/**
	 * Uid of the high-me card being opened. It is set on the tap, sent again when the confirmation
	 * dialog is accepted (return type 4051) and matched against cards in reply 30018.
	 */
	private String highMeUid = "";

	// Pull-to-refresh is only allowed while the scroll view is at the top
	private ViewTreeObserver.OnScrollChangedListener onScrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// Re-evaluated on every scroll change, so the swipe layout is switched on and off
			// continuously as the user scrolls.
			if (scrollView.getScrollY() == 0)
				swipeRefreshLayout.setEnabled(true);
			else
				swipeRefreshLayout.setEnabled(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Sends the same full-list request as onStart; reply 30011 stops the refresh spinner.
			requestList();
		}
	};


	/**
	 * Handles taps in the like-you list: member cards open a profile or toggle a deletion check,
	 * and the paging card fetches the next page.
	 */
	public AdapterView.OnItemClickListener clickLikeYouListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			TodayDatingCard todayDatingCard = likeYouDatingAdapter.getItem(index);
			// Card type 0 is a member entry; type 2 is the paging card appended by
			// displayLikeToYou.
			if (todayDatingCard.getCardType() == 0) {
				if (!likeYouDatingAdapter.isDeleteMode()) {
					// Only cards whose state is "1" open a profile; displayLikeToYou defaults a
					// missing state to "1", so such cards stay openable.
					if (todayDatingCard.getState().equals("1")) {
						Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
						intent.putExtra("KEY_UID", todayDatingCard.getUid());
						intent.putExtra("KEY_PRE", 6);
						intent.putExtra("KEY_QUESTION", 0);
						intent.putExtra("KEY_DATATYPE", "");
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}
				}
				else {
					// In delete mode a tap flips the card's check, then changeMenuDeleteStatus
					// relabels the edit button by whether any check remains in any section.
					if (!todayDatingCard.isCheckDelete())
						todayDatingCard.setCheckDelete(true);
					else
						todayDatingCard.setCheckDelete(false);
					likeYouDatingAdapter.notifyDataSetChanged();
					changeMenuDeleteStatus();
				}
			}
			else if (todayDatingCard.getCardType() == 2) {
				// "More" card: drop it and load the next page
				likeYouDatingAdapter.remove(todayDatingCard);
				// Shows a blocking progress dialog that reply 30012 dismisses.
				loadingTask();
				// The paging card was removed first, so getCount is the number of loaded members
				// and serves as the offset. Example: total 25, first page of 10 members plus the
				// paging card makes 11; after removal the offset sent is 10, and reply 30012
				// appends from there.
				String strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "ilike", likeYouDatingAdapter.getCount());
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30012);
			}
		}
	};

	/**
	 * Same flow as the like-you listener, but for the like-me list, with list type melike and
	 * reply code 30013.
	 */
	public AdapterView.OnItemClickListener clickLikeMeListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			TodayDatingCard todayDatingCard = likeMeDatingAdapter.getItem(index);
			if (todayDatingCard.getCardType() == 0) {
				if (!likeMeDatingAdapter.isDeleteMode()) {
					if (todayDatingCard.getState().equals("1")) {
						Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
						intent.putExtra("KEY_UID", todayDatingCard.getUid());
						intent.putExtra("KEY_PRE", 6);
						intent.putExtra("KEY_QUESTION", 0);
						intent.putExtra("KEY_DATATYPE", "");
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}
				}
				else {
					if (!todayDatingCard.isCheckDelete())
						todayDatingCard.setCheckDelete(true);
					else
						todayDatingCard.setCheckDelete(false);
					likeMeDatingAdapter.notifyDataSetChanged();
					changeMenuDeleteStatus();
				}
			}
			else if (todayDatingCard.getCardType() == 2) {
				likeMeDatingAdapter.remove(todayDatingCard);
				loadingTask();
				String strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "melike", likeMeDatingAdapter.getCount());
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30013);
			}
		}
	};

	/**
	 * Each long-press listener records the section and index before the context menu is built.
	 * Returning false leaves the event unconsumed, so the AdapterView goes on to show the
	 * registered context menu.
	 */
	public AdapterView.OnItemLongClickListener longClickLikeYouListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			groupId = 0;
			groupPostion = index;
			// Registration makes the view a context-menu source; onCreateContextMenu then reads
			// the groupId and groupPostion just stored.
			registerForContextMenu(listLikeYou);
			return false;
		}
	};

	public AdapterView.OnItemLongClickListener longClickLikeMeListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			groupId = 1;
			groupPostion = index;
			registerForContextMenu(listLikeMe);
			return false;
		}
	};

	/**
	 * For the grids, high-you is section 2 and high-me is section 3, matching return types 4020
	 * and 4021 in onContextItemSelected.
	 */
	public AdapterView.OnItemLongClickListener longClickHighYouListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			groupId = 2;
			groupPostion = index;
			registerForContextMenu(gridViewYou);
			return false;
		}
	};

	public AdapterView.OnItemLongClickListener longClickVisitorListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			groupId = 4;
			groupPostion = index;
			registerForContextMenu(gridViewVisitor);
			return false;
		}
	};

	public AdapterView.OnItemLongClickListener longClickHighMeListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			groupId = 3;
			groupPostion = index;
			registerForContextMenu(gridViewMe);
			return false;
		}
	};


	/**
	 * Handles taps on the high-me grid: open cards go to the profile, and closed cards start a
	 * two-step open flow through the server.
	 */
	public AdapterView.OnItemClickListener gridMeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			TodayDatingCard todayDatingCard = starMeGridProfileAdapter.getItem(index);
			if (!starMeGridProfileAdapter.isDeleteMode()) {
				if (todayDatingCard.isOpen()) {
					if (todayDatingCard.getState().equals("1")) {
						Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
						intent.putExtra("KEY_UID", todayDatingCard.getUid());
						intent.putExtra("KEY_PRE", 4);
						intent.putExtra("KEY_QUESTION", 0);
						intent.putExtra("KEY_DATATYPE", "");
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}
				}
				else {
					// Stored so that the confirmation step and reply 30018 can find this card
					// again after the asynchronous round trip.
					highMeUid = todayDatingCard.getUid();
					// The flow runs as follows: this request with Y, then reply 30017 shows the
					// server message with return type 4051, then onClickYes(4051) sends the same
					// call with N, and reply 30018 marks the card open.
					String strJson = WebDataObject.datingHistoryOpenHighMe(myApplication.readMemberUid(), todayDatingCard.getUid(), "Y");
					httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30017);
				}
			}
			else {
				// In delete mode the tap toggles the check instead of navigating.
				if (todayDatingCard.isCheckDelete())
					todayDatingCard.setCheckDelete(false);
				else
					todayDatingCard.setCheckDelete(true);
				starMeGridProfileAdapter.notifyDataSetChanged();
				changeMenuDeleteStatus();
			}
		}
	};


	/**
	 * Handles taps on the high-me-to-you grid; unlike the high-me grid, closed cards here are
	 * opened locally with a flip animation and no server request.
	 */
	public AdapterView.OnItemClickListener gridYouItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			TodayDatingCard todayDatingCard = starYouGridProfileAdapter.getItem(index);
			if (!starYouGridProfileAdapter.isDeleteMode()) {
				if (todayDatingCard.isOpen()) {
					if (todayDatingCard.getState().equals("1")) {
						Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
						intent.putExtra("KEY_UID", todayDatingCard.getUid());
						intent.putExtra("KEY_PRE", 5);
						intent.putExtra("KEY_QUESTION", 0);
						intent.putExtra("KEY_DATATYPE", "");
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}
				}
				else {
					// Marked open before the animation starts, so the next tap, even during the
					// flip, takes the open branch.
					todayDatingCard.setOpen(true);
					Flip3dAnimation rotation = new Flip3dAnimation(view);
					rotation.setAnimationListener(animationMeListener);
					rotation.applyPropertiesInRotation();
					view.startAnimation(rotation);
				}
			}
			else {
				if (todayDatingCard.isCheckDelete())
					todayDatingCard.setCheckDelete(false);
				else
					todayDatingCard.setCheckDelete(true);
				starYouGridProfileAdapter.notifyDataSetChanged();
				changeMenuDeleteStatus();
			}
		}
	};


	/**
	 * displayVisitor always creates open cards, so in normal mode a tap here goes directly to the
	 * state check.
	 */
	public AdapterView.OnItemClickListener gridVisitorItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			TodayDatingCard todayDatingCard = visitorGridProfileAdapter.getItem(index);
			if (!visitorGridProfileAdapter.isDeleteMode()) {
				if (todayDatingCard.isOpen()) {
					if (todayDatingCard.getState().equals("1")) {
						Intent intent = new Intent(DatingListActivity.this, MemberProfileActivity.class);
						intent.putExtra("KEY_UID", todayDatingCard.getUid());
						intent.putExtra("KEY_PRE", 9);
						intent.putExtra("KEY_QUESTION", 0);
						intent.putExtra("KEY_DATATYPE", "");
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}
				}
				else {
					todayDatingCard.setOpen(true);
					Flip3dAnimation rotation = new Flip3dAnimation(view);
					rotation.setAnimationListener(animationMeListener);
					rotation.applyPropertiesInRotation();
					view.startAnimation(rotation);
				}
			}
			else {
				if (todayDatingCard.isCheckDelete())
					todayDatingCard.setCheckDelete(false);
				else
					todayDatingCard.setCheckDelete(true);
				visitorGridProfileAdapter.notifyDataSetChanged();
				changeMenuDeleteStatus();
			}
		}
	};


	/**
	 * Attached to every flip animation; all three callbacks are empty, so the flip triggers no
	 * follow-up action.
	 */
	private Animation.AnimationListener animationMeListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) { }
		@Override
		public void onAnimationRepeat(Animation animation) { }
		@Override
		public void onAnimationEnd(Animation animation) { }
	};

	/**
	 * Built with the no-argument constructor on the activity's thread, so replies posted from
	 * onJsonResult_HTTP are handled on the thread that may touch views. Each case parses the
	 * reply, stores any heart value and shows the server's msg object on failure.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strJson;
			JSONObject jsonResult;
			JSONObject dataObject;

			switch (msg.what) {
				case 30011:
					strJson = msg.getData().getString("data");
					// Stopped before parsing, so the spinner ends even if the reply fails to
					// parse.
					swipeRefreshLayout.setRefreshing(false);
					try {
						jsonResult = new JSONObject(strJson);
						if (jsonResult.getString("return_code").equals("S000")) {
							JSONObject objLikeYou;
							JSONObject objLikeMe;
							JSONObject objHighYou;
							JSONObject objHighMe;

							// A full reload replaces every card and its check, so edit mode is
							// left on all adapters and the button is reset to tag 0.
							likeYouDatingAdapter.setDeleteMode(false);
							likeMeDatingAdapter.setDeleteMode(false);
							starMeGridProfileAdapter.setDeleteMode(false);
							starYouGridProfileAdapter.setDeleteMode(false);
							visitorGridProfileAdapter.setDeleteMode(false);
							txtDelete.setText("편집");
							txtDelete.setTag("0");

							// Here the heart value is stored only on success; the paging and other
							// cases store it before looking at the return code.
							if (!jsonResult.isNull("heart")) {
								String heart = jsonResult.getString("heart");
								myApplication.writeMyHeart(heart);
							}

							// All four section objects are required: a missing one throws before
							// any section is displayed, and the catch logs the raw reply.
							objLikeYou = jsonResult.getJSONObject("ilike_list");
							objLikeMe  = jsonResult.getJSONObject("melike_list");
							objHighYou = jsonResult.getJSONObject("ihigh_lists");
							objHighMe  = jsonResult.getJSONObject("mehigh_lists");

							// withAll true makes each display method clear its adapter before
							// filling it.
							displayLikeToYou(objLikeYou, true);
							displayLikeToMe(objLikeMe, true);
							displayHighToYou(objHighYou, true);
							displayHighToMe(objHighMe, true);

							// getString throws if visitor_show is absent, and by then the four
							// sections have already been shown.
							if (jsonResult.getString("visitor_show").equals("Y")) {
								JSONObject objVisitor = jsonResult.getJSONObject("visitor");
								displayVisitor(objVisitor, true);
							}
							else {
								// Hides the visitor heading, grid, empty label and paging link
								// together.
								txtVisitor.setVisibility(View.GONE);
								gridViewVisitor.setVisibility(View.GONE);
								txtNoVisitor.setVisibility(View.GONE);
								txtVisitorMore.setVisibility(View.GONE);
							}
						}
						else {
							// Failure messages are shown with a null listener and type 0, so no
							// dialog callback follows.
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The raw reply text and the exception message are sent together in one
						// error log entry.
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				// Reply to the first open request. On success the server's message is shown with
				// this activity as listener and return type 4051, so its Yes button continues in
				// onClickYes.
				case 30017:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, DatingListActivity.this, dataObject, 4051);
							}
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				// Reply to the confirmed open. On success it scans the high-me adapter for
				// highMeUid and marks only the first match open before redrawing.
				case 30018:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							for (int i=0;i<starMeGridProfileAdapter.getCount();i++) {
								TodayDatingCard todayDatingCard = starMeGridProfileAdapter.getItem(i);
								if (highMeUid.equals(todayDatingCard.getUid())) {
									todayDatingCard.setOpen(true);
									starMeGridProfileAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
						// Any message is shown here whether or not the open succeeded.
						if (!jsonResult.isNull("msg")) {
							dataObject = jsonResult.getJSONObject("msg");
							MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				// Paging reply for the like-you list: it dismisses the loadingTask dialog and
				// appends through displayLikeToYou with withAll false.
				case 30012:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						// progressDialog is null until loadingTask has run once, hence the null
						// check before dismissing.
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							JSONObject objLikeYou = jsonResult.getJSONObject("ilike_list");
							displayLikeToYou(objLikeYou, false);
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Paging reply for the like-me list, appending through displayLikeToMe with
				// withAll false.
				case 30013:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							JSONObject objLikeMe = jsonResult.getJSONObject("melike_list");
							displayLikeToMe(objLikeMe, false);
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// The paging replies for the high-you grid (30014), the high-me grid (30015) and
				// the visitor grid (30019) share this shape, each appending to one adapter.
				case 30014:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							JSONObject objHighYou = jsonResult.getJSONObject("ihigh_lists");
							displayHighToYou(objHighYou, false);
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				case 30015:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							JSONObject objHighMe = jsonResult.getJSONObject("mehigh_lists");
							displayHighToMe(objHighMe, false);
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this,  null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				case 30016:
					strJson = msg.getData().getString("data");
					try {
						// Shared reply for single and batch deletes. No card is removed locally;
						// the reload below rebuilds every section from the server.
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");

						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}

						// Reload the whole list after a successful delete
						if (returnCode.equals("S000")) {
							// Uses an empty list type and offset 0, the same as requestList, so
							// reply 30011 replaces all sections and resets edit mode.
							String strJ = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "", 0);
							httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJ, 30011);
						}
						if (!jsonResult.isNull("msg")) {
							dataObject = jsonResult.getJSONObject("msg");
							MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;

				case 30019:
					strJson = msg.getData().getString("data");
					try {
						jsonResult = new JSONObject(strJson);
						String returnCode = jsonResult.getString("return_code");
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (!jsonResult.isNull("heart")) {
							String heart = jsonResult.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						if (returnCode.equals("S000")) {
							JSONObject objVisitor = jsonResult.getJSONObject("visitor");
							displayVisitor(objVisitor, false);
						}
						else {
							if (!jsonResult.isNull("msg")) {
								dataObject = jsonResult.getJSONObject("msg");
								MessageManager.getInstance().show(DatingListActivity.this, null, dataObject, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strJson + " " + e.getMessage());
					}
					break;
			}
		}
	};


	/**
	 * Binds the views, wires each list and grid to its adapter and listeners, and creates the HTTP
	 * manager. No data is requested here, because onStart does it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dating_list);
		myApplication = SuperApplication.getInstance();

		// Reports a screen view to the analytics tracker each time the activity is created.
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("소개팅 리스트");
		t.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txtDelete = (TextView)findViewById(R.id.txtDelete);
		txtDelete.setOnClickListener(this);
		// The tag starts at 0 (edit), the first state onClick expects.
		txtDelete.setTag("0");

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#8bc3d2"));

		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setFillViewport(true);
		// Registers the listener that gates pull-to-refresh by scroll position.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangeListener);

		// The third constructor argument differs between the two like lists (1 here, 2 for
		// like-me).
		likeYouDatingAdapter = new DatingLikeAdapter(this, android.R.layout.list_content, 1);
		listLikeYou = (ListView)findViewById(R.id.listLikeYou);
		listLikeYou.setAdapter(likeYouDatingAdapter);
		listLikeYou.setOnItemClickListener(clickLikeYouListener);
		listLikeYou.setOnItemLongClickListener(longClickLikeYouListener);

		likeMeDatingAdapter = new DatingLikeAdapter(this, android.R.layout.list_content, 2);
		listLikeMe = (ListView)findViewById(R.id.listLikeMe);
		listLikeMe.setAdapter(likeMeDatingAdapter);
		listLikeMe.setOnItemClickListener(clickLikeMeListener);
		listLikeMe.setOnItemLongClickListener(longClickLikeMeListener);

		starMeGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
		gridViewMe = (ExpandableHeightGridView)findViewById(R.id.gridViewMe);
		gridViewMe.setExpanded(true);
		gridViewMe.setAdapter(starMeGridProfileAdapter);
		gridViewMe.setOnItemClickListener(gridMeItemClickListener);
		gridViewMe.setOnItemLongClickListener(longClickHighMeListener);

		starYouGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
		gridViewYou = (ExpandableHeightGridView)findViewById(R.id.gridViewYou);
		gridViewYou.setExpanded(true);
		gridViewYou.setAdapter(starYouGridProfileAdapter);
		gridViewYou.setOnItemClickListener(gridYouItemClickListener);
		gridViewYou.setOnItemLongClickListener(longClickHighYouListener);

		txtVisitor = (TextView)findViewById(R.id.txtVisitor);
		visitorGridProfileAdapter = new GridProfileAdapter(this, android.R.layout.list_content);
		gridViewVisitor = (ExpandableHeightGridView)findViewById(R.id.gridViewVisitor);
		gridViewVisitor.setExpanded(true);
		gridViewVisitor.setAdapter(visitorGridProfileAdapter);
		gridViewVisitor.setOnItemClickListener(gridVisitorItemClickListener);
		gridViewVisitor.setOnItemLongClickListener(longClickVisitorListener);


		// The paging links start hidden and are underlined by adding the underline flag to their
		// existing paint flags.
		txtHighToMeMore = (TextView)findViewById(R.id.txtHighToMeMore);
		txtHighToMeMore.setOnClickListener(this);
		txtHighToMeMore.setVisibility(View.GONE);
		txtHighToMeMore.setPaintFlags(txtHighToMeMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		txtHighToYouMore = (TextView)findViewById(R.id.txtHighToYouMore);
		txtHighToYouMore.setOnClickListener(this);
		txtHighToYouMore.setVisibility(View.GONE);
		txtHighToYouMore.setPaintFlags(txtHighToYouMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		txtVisitorMore = (TextView)findViewById(R.id.txtVisitorMore);
		txtVisitorMore.setOnClickListener(this);
		txtVisitorMore.setVisibility(View.GONE);
		txtVisitorMore.setPaintFlags(txtVisitorMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


		txtNoLikeYou = (TextView)findViewById(R.id.txtNoLikeYou);
		txtNoLikeMe = (TextView)findViewById(R.id.txtNoLikeMe);
		txtNoHighMe = (TextView)findViewById(R.id.txtNoHighMe);
		txtNoHighYou = (TextView)findViewById(R.id.txtNoHighYou);
		txtNoVisitor = (TextView)findViewById(R.id.txtNoVisitor);

		httpManager = new HttpManager(this);
		// Every reply from the manager arrives in onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);

		// FLAG_SECURE keeps the window content out of screenshots and non-secure displays; the
		// check limits it to API 11 and above.
		if (Build.VERSION.SDK_INT >= 11)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * Full-list request with an empty list type and offset 0, handled by reply 30011, which
	 * rebuilds every section.
	 */
	protected void requestList() {
		String strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "", 0);
		httpManager.sendRequest(WebProtocol.getDatingListUrl(this), strJson, 30011);
	}


	/**
	 * Returns true as soon as any card in any of the five adapters is checked, scanning them in a
	 * fixed order. When all adapters are empty or nothing is checked, it returns false.
	 */
	protected boolean getDeleteCheckCount() {
		for (int i=0;i<likeYouDatingAdapter.getCount();i++) {
			TodayDatingCard todayDatingCard = likeYouDatingAdapter.getItem(i);
			if (todayDatingCard.isCheckDelete()) {
				return true;
			}
		}

		for (int i=0;i<likeMeDatingAdapter.getCount();i++) {
			TodayDatingCard todayDatingCard = likeMeDatingAdapter.getItem(i);
			if (todayDatingCard.isCheckDelete()) {
				return true;
			}
		}

		for (int i=0;i<starMeGridProfileAdapter.getCount();i++) {
			TodayDatingCard todayDatingCard = starMeGridProfileAdapter.getItem(i);
			if (todayDatingCard.isCheckDelete()) {
				return true;
			}
		}

		for (int i=0;i<starYouGridProfileAdapter.getCount();i++) {
			TodayDatingCard todayDatingCard = starYouGridProfileAdapter.getItem(i);
			if (todayDatingCard.isCheckDelete()) {
				return true;
			}
		}

		for (int i=0;i<visitorGridProfileAdapter.getCount();i++) {
			TodayDatingCard todayDatingCard = visitorGridProfileAdapter.getItem(i);
			if (todayDatingCard.isCheckDelete()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Called after every check toggle. Tag 1 makes the next button tap ask for batch deletion; tag
	 * 2 makes it close edit mode.
	 */
	protected void changeMenuDeleteStatus() {
		if (getDeleteCheckCount()) {
			txtDelete.setText("삭제");
			txtDelete.setTag("1");
		}
		else {
			txtDelete.setText("닫기");
			txtDelete.setTag("2");
		}
	}


	/**
	 * Builds a single item whose id is the groupId and whose order is the groupPostion saved by
	 * the long-press listener.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, groupId, groupPostion, "삭제");
	}

	/**
	 * Routes by item id, which is the section number, to a confirmation dialog. Its return type,
	 * 4018 to 4022, tells onClickYes which adapter to delete from. Returns true for every item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				SuperNoticeDialog noticeDialog1 = new SuperNoticeDialog(this);
				noticeDialog1.setDialogType(2);
				noticeDialog1.setOnNoticeListener(this);
				noticeDialog1.setReturnType(4018);
				noticeDialog1.setTxtTitle("삭제");
				noticeDialog1.setMessage("삭제 하시겠습니까?");
				noticeDialog1.show();
				break;

			case 1:
				SuperNoticeDialog noticeDialog2 = new SuperNoticeDialog(this);
				noticeDialog2.setDialogType(2);
				noticeDialog2.setOnNoticeListener(this);
				noticeDialog2.setReturnType(4019);
				noticeDialog2.setTxtTitle("삭제");
				noticeDialog2.setMessage("삭제 하시겠습니까?");
				noticeDialog2.show();
				break;

			case 2:
				SuperNoticeDialog noticeDialog3 = new SuperNoticeDialog(this);
				noticeDialog3.setDialogType(2);
				noticeDialog3.setOnNoticeListener(this);
				noticeDialog3.setReturnType(4020);
				noticeDialog3.setTxtTitle("삭제");
				noticeDialog3.setMessage("삭제 하시겠습니까?");
				noticeDialog3.show();
				break;

			case 3:
				SuperNoticeDialog noticeDialog4 = new SuperNoticeDialog(this);
				noticeDialog4.setDialogType(2);
				noticeDialog4.setOnNoticeListener(this);
				noticeDialog4.setReturnType(4021);
				noticeDialog4.setTxtTitle("삭제");
				noticeDialog4.setMessage("삭제 하시겠습니까?");
				noticeDialog4.show();
				break;

			case 4:
				SuperNoticeDialog noticeDialog5 = new SuperNoticeDialog(this);
				noticeDialog5.setDialogType(2);
				noticeDialog5.setOnNoticeListener(this);
				noticeDialog5.setReturnType(4022);
				noticeDialog5.setTxtTitle("삭제");
				noticeDialog5.setMessage("삭제 하시겠습니까?");
				noticeDialog5.show();
				break;
		}
		return true;
	}


	/**
	 * Builds and shows a non-cancelable spinner on the UI thread; the paging reply cases dismiss
	 * it.
	 */
	protected void loadingTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(DatingListActivity.this, R.style.MyTheme);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
				progressDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String strJson;
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;

			case R.id.txtDelete:
				// Edit mode cannot be entered when all five sections are empty.
				if (likeYouDatingAdapter.getCount() <= 0 && likeMeDatingAdapter.getCount() <= 0 && starMeGridProfileAdapter.getCount() <= 0 &&
					starYouGridProfileAdapter.getCount() <= 0 && visitorGridProfileAdapter.getCount() <= 0) {
					return;
				}

				// Tag "0": edit, "1": delete checked items, "2": close edit mode
				String str = (String)txtDelete.getTag();
				// From tag 0 the button goes straight to tag 2 (close) because no card is checked
				// yet; checking a card later moves it to tag 1 via changeMenuDeleteStatus.
				if (str.equals("0")) {
					txtDelete.setText("닫기");
					txtDelete.setTag("2");

					likeYouDatingAdapter.setDeleteMode(true);
					likeMeDatingAdapter.setDeleteMode(true);
					starMeGridProfileAdapter.setDeleteMode(true);
					starYouGridProfileAdapter.setDeleteMode(true);
					visitorGridProfileAdapter.setDeleteMode(true);
				}
				else if (str.equals("1")) {
					// Batch deletion waits for confirmation; onClickYes(802) collects the checked
					// uids.
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
					noticeDialog.setDialogType(2);
					noticeDialog.setOnNoticeListener(this);
					noticeDialog.setReturnType(802);
					noticeDialog.setTxtTitle("");
					noticeDialog.setMessage("삭제하시겠습니까?");
					noticeDialog.show();
				}
				else if (str.equals("2")) {
					txtDelete.setText("편집");
					txtDelete.setTag("0");

					likeYouDatingAdapter.setDeleteMode(false);
					likeMeDatingAdapter.setDeleteMode(false);
					starMeGridProfileAdapter.setDeleteMode(false);
					starYouGridProfileAdapter.setDeleteMode(false);
					visitorGridProfileAdapter.setDeleteMode(false);
				}

				// All five adapters are redrawn after any branch, so the delete-mode marks appear
				// or disappear everywhere at once.
				likeYouDatingAdapter.notifyDataSetChanged();
				likeMeDatingAdapter.notifyDataSetChanged();
				starMeGridProfileAdapter.notifyDataSetChanged();
				starYouGridProfileAdapter.notifyDataSetChanged();
				visitorGridProfileAdapter.notifyDataSetChanged();
				break;

			// Hiding the link first stops a second tap from requesting the same page;
			// displayHighToMe shows it again if more entries remain. The offset is the number of
			// cards already loaded.
			case R.id.txtHighToMeMore:
				txtHighToMeMore.setVisibility(View.GONE);

				loadingTask();
				strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "mehigh", starMeGridProfileAdapter.getCount());
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30015);
				break;

			case R.id.txtHighToYouMore:
				txtHighToYouMore.setVisibility(View.GONE);

				loadingTask();
				strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "ihigh", starYouGridProfileAdapter.getCount());
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30014);
				break;

			case R.id.txtVisitorMore:
				txtVisitorMore.setVisibility(View.GONE);

				loadingTask();
				strJson = WebDataObject.datingHistoryList(myApplication.readMemberUid(), "visitor", visitorGridProfileAdapter.getCount());
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30019);
				break;
		}
	}


	/**
	 * Turns the users array into like cards. withAll true replaces the list for a full reload;
	 * false appends a page. Afterwards a paging card is added if the server total exceeds the
	 * cards loaded.
	 */
	protected void displayLikeToYou(JSONObject objLikeYou, boolean withAll) {
		try {
			String 			strIdx;
			String 			strUid;
			String 			strNickName;
			String 			strRegion;
			String 			strAge;
			String 			strBody;
			String 			strBloodType;
			String 			strRelegion;
			String 			strMatchingState;
			String 			strPhoto;
			String 			strDDay;
			String 			strDate;
			String 			strPayType;
			String 			strState;

			JSONObject jsonObject;
			TodayDatingCard todayDatingCard;
			JSONArray jsonArray = objLikeYou.getJSONArray("users");

			// Visibility is decided by this response's array alone.
			if (jsonArray.length() > 0) {
				txtNoLikeYou.setVisibility(View.GONE);
				listLikeYou.setVisibility(View.VISIBLE);
			}
			else {
				txtNoLikeYou.setVisibility(View.VISIBLE);
				listLikeYou.setVisibility(View.GONE);
			}

			if (withAll)
				likeYouDatingAdapter.clear();
			// Every field falls back to an empty string when its key is absent or null, so a
			// sparse entry still yields a card.
			for (int i=0;i<jsonArray.length();i++) {
				strIdx = "";
				strUid = "";
				strNickName = "";
				strRegion = "";
				strAge = "";
				strBody = "";
				strBloodType = "";
				strRelegion = "";
				strMatchingState = "";

				jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.isNull("dating_idx")) {
					strIdx = jsonObject.getString("dating_idx");
				}
				if (!jsonObject.isNull("useridx")) {
					strUid = jsonObject.getString("useridx");
				}
				if (!jsonObject.isNull("nickname")) {
					strNickName = jsonObject.getString("nickname");
				}
				if (!jsonObject.isNull("addr")) {
					strRegion = jsonObject.getString("addr");
				}
				if (!jsonObject.isNull("age")) {
					strAge = jsonObject.getString("age");
				}
				if (!jsonObject.isNull("body")) {
					strBody = jsonObject.getString("body");
				}
				if (!jsonObject.isNull("blood")) {
					strBloodType = jsonObject.getString("blood");
				}
				if (!jsonObject.isNull("religion")) {
					strRelegion = jsonObject.getString("religion");
				}
				if (!jsonObject.isNull("maching_state")) {
					strMatchingState = jsonObject.getString("maching_state");
				}

				String strLikeType = "";
				if (!jsonObject.isNull("status")) {
					strLikeType = jsonObject.getString("status");
				}

				strPhoto = "";
				if (!jsonObject.isNull("photo")) {
					strPhoto = jsonObject.getString("photo");
				}

				strDDay = "";
				if (!jsonObject.isNull("d-day")) {
					strDDay = jsonObject.getString("d-day");
				}

				String strOpen = "";
				if (!jsonObject.isNull("open")) {
					strOpen = jsonObject.getString("open");
				}

				strDate = "";
				if (!jsonObject.isNull("date")) {
					strDate = jsonObject.getString("date");
				}

				strPayType = "";
				if (!jsonObject.isNull("type")) {
					strPayType = jsonObject.getString("type");
				}

				String strHide = "";
				if (!jsonObject.isNull("hide")) {
					strHide = jsonObject.getString("hide");
				}

				// State defaults to "1", the value the click handlers require before opening a
				// profile.
				strState = "1";
				if (!jsonObject.isNull("state")) {
					strState = jsonObject.getString("state");
				}

				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setCardType(0);
				todayDatingCard.setIdx(strIdx);
				todayDatingCard.setUid(strUid);
				todayDatingCard.setNickName(strNickName);
				todayDatingCard.setRegion(strRegion);
				// The suffixes are appended even to empty values: age "27" becomes "27세", and a
				// missing age becomes the suffix alone.
				todayDatingCard.setAge(strAge + "세");
				todayDatingCard.setBody(strBody + "체형");
				todayDatingCard.setBloodType(strBloodType + "형");
				todayDatingCard.setReligion(strRelegion);
				todayDatingCard.setProfileUrl(strPhoto);
				todayDatingCard.setdDay(strDDay);
				todayDatingCard.setDate(strDate);
				todayDatingCard.setPayType(strPayType);
				todayDatingCard.setMatchingState(strMatchingState);
				todayDatingCard.setState(strState);

				if (strOpen.equals("Y"))
					todayDatingCard.setOpen(true);
				else
					todayDatingCard.setOpen(false);

				// Status L maps to like type 1 and AL to 2; any other value leaves the card's like
				// type as constructed.
				if (strLikeType.equals("L"))
					todayDatingCard.setLikeType(1);
				else if (strLikeType.equals("AL"))
					todayDatingCard.setLikeType(2);

				if (strHide.equals("Y"))
					todayDatingCard.setHide(true);
				else
					todayDatingCard.setHide(false);

				likeYouDatingAdapter.add(todayDatingCard);
			}

			// Append a "more" card when the server has further entries
			if (objLikeYou.getInt("total") > likeYouDatingAdapter.getCount()) {
				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setCardType(2);
				likeYouDatingAdapter.add(todayDatingCard);
			}

			likeYouDatingAdapter.notifyDataSetChanged();
			// Called after the adapter is notified, so it works from the updated item set.
			MatrixUtil.setListViewHeightBasedOnChildren(listLikeYou);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing, defaults and paging card as displayLikeToYou, applied to the like-me list and
	 * its adapter.
	 */
	protected void displayLikeToMe(JSONObject objLikeMe, boolean withAll) {
		try {
			JSONObject jsonObject;
			TodayDatingCard todayDatingCard;

			String 	strIdx;
			String 	strUid;
			String 	strNickName;
			String 	strRegion;
			String 	strAge;
			String 	strBody;
			String 	strBloodType;
			String 	strRelegion;
			String 	strPhoto;
			String 	strDDay;
			String 	strDate;
			String 	strPayType;
			String 	strMatchingState;
			String 	strState;

			JSONArray jsonArray = objLikeMe.getJSONArray("users");

			// As in the other display methods, an appended page with an empty array switches this
			// list to its empty label.
			if (jsonArray.length() > 0) {
				txtNoLikeMe.setVisibility(View.GONE);
				listLikeMe.setVisibility(View.VISIBLE);
			}
			else {
				txtNoLikeMe.setVisibility(View.VISIBLE);
				listLikeMe.setVisibility(View.GONE);
			}

			if (withAll)
				likeMeDatingAdapter.clear();
			for (int i=0;i<jsonArray.length();i++) {
				strIdx = "";
				strUid = "";
				strNickName = "";
				strRegion = "";
				strAge = "";
				strBody = "";
				strBloodType = "";
				strRelegion = "";
				strPhoto = "";
				strDDay = "";
				strPayType = "";
				strMatchingState = "";

				jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.isNull("dating_idx")) {
					strIdx = jsonObject.getString("dating_idx");
				}
				if (!jsonObject.isNull("useridx")) {
					strUid = jsonObject.getString("useridx");
				}
				if (!jsonObject.isNull("nickname")) {
					strNickName = jsonObject.getString("nickname");
				}
				if (!jsonObject.isNull("addr")) {
					strRegion = jsonObject.getString("addr");
				}
				if (!jsonObject.isNull("age")) {
					strAge = jsonObject.getString("age");
				}
				if (!jsonObject.isNull("body")) {
					strBody = jsonObject.getString("body");
				}
				if (!jsonObject.isNull("blood")) {
					strBloodType = jsonObject.getString("blood");
				}
				if (!jsonObject.isNull("religion")) {
					strRelegion = jsonObject.getString("religion");
				}
				if (!jsonObject.isNull("maching_state")) {
					strMatchingState = jsonObject.getString("maching_state");
				}

				String strLikeType = "";
				if (!jsonObject.isNull("status")) {
					strLikeType = jsonObject.getString("status");
				}

				strPhoto = "";
				if (!jsonObject.isNull("photo")) {
					strPhoto = jsonObject.getString("photo");
				}

				strDDay = "";
				if (!jsonObject.isNull("d-day")) {
					strDDay = jsonObject.getString("d-day");
				}

				String strOpen = "";
				if (!jsonObject.isNull("open")) {
					strOpen = jsonObject.getString("open");
				}

				strDate = "";
				if (!jsonObject.isNull("date")) {
					strDate = jsonObject.getString("date");
				}

				strPayType = "";
				if (!jsonObject.isNull("type")) {
					strPayType = jsonObject.getString("type");
				}

				String strHide = "";
				if (!jsonObject.isNull("hide")) {
					strHide = jsonObject.getString("hide");
				}

				strState = "1";
				if (!jsonObject.isNull("state")) {
					strState = jsonObject.getString("state");
				}

				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setCardType(0);
				todayDatingCard.setIdx(strIdx);
				todayDatingCard.setUid(strUid);
				todayDatingCard.setNickName(strNickName);
				todayDatingCard.setRegion(strRegion);
				todayDatingCard.setAge(strAge + "세");
				todayDatingCard.setBody(strBody + "체형");
				todayDatingCard.setBloodType(strBloodType + "형");
				todayDatingCard.setReligion(strRelegion);
				todayDatingCard.setProfileUrl(strPhoto);
				todayDatingCard.setdDay(strDDay);
				todayDatingCard.setDate(strDate);
				todayDatingCard.setPayType(strPayType);
				todayDatingCard.setMatchingState(strMatchingState);
				todayDatingCard.setState(strState);

				if (strOpen.equals("Y"))
					todayDatingCard.setOpen(true);
				else
					todayDatingCard.setOpen(false);

				if (strLikeType.equals("L"))
					todayDatingCard.setLikeType(1);
				else if (strLikeType.equals("AL"))
					todayDatingCard.setLikeType(2);

				if (strHide.equals("Y"))
					todayDatingCard.setHide(true);
				else
					todayDatingCard.setHide(false);

				likeMeDatingAdapter.add(todayDatingCard);
			}

			// The paging card is appended last, so it always sits at the end of the list, where
			// the like-me click listener removes it before paging.
			if (objLikeMe.getInt("total") > likeMeDatingAdapter.getCount()) {
				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setCardType(2);
				likeMeDatingAdapter.add(todayDatingCard);
			}

			likeMeDatingAdapter.notifyDataSetChanged();
			MatrixUtil.setListViewHeightBasedOnChildren(listLikeMe);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds high-me grid cards. Unlike the like lists, useridx, open, photo, nickname, d-day and
	 * regdate are read with getString, which throws if a key is absent; the catch then skips the
	 * rest of the page, including the notify. Card type is left as constructed.
	 */
	protected void displayHighToMe(JSONObject objHighMe, boolean withAll) {
		try {
			JSONObject jsonObject;
			TodayDatingCard todayDatingCard;
			String 	strUid;
			String 	strPhoto;
			String 	strNickName;
			String 	strDDay;
			String 	strDate;
			String	strOpen;
			String 	strMatchingState;
			String 	strState;

			JSONArray jsonArray = objHighMe.getJSONArray("users");

			if (jsonArray.length() > 0) {
				txtNoHighMe.setVisibility(View.GONE);
				gridViewMe.setVisibility(View.VISIBLE);
			}
			else {
				txtNoHighMe.setVisibility(View.VISIBLE);
				gridViewMe.setVisibility(View.GONE);
			}

			// A full reload clears the grid first; a paging reply keeps the cards and appends
			// after them.
			if (withAll)
				starMeGridProfileAdapter.clear();
			for (int i=0;i<jsonArray.length();i++) {
				strUid = "";
				strPhoto = "";
				strNickName = "";
				strOpen = "";
				strDDay = "";
				strDate = "";
				strMatchingState = "";
				strState = "";

				jsonObject = jsonArray.getJSONObject(i);
				strUid = jsonObject.getString("useridx");
				strOpen = jsonObject.getString("open");
				strPhoto = jsonObject.getString("photo");
				strNickName = jsonObject.getString("nickname");
				strDDay =jsonObject.getString("d-day");
				strDate = jsonObject.getString("regdate");

				if (!jsonObject.isNull("maching_state")) {
					strMatchingState = jsonObject.getString("maching_state");
				}

				// As in the like lists, a missing state becomes "1", so the card stays openable.
				strState = "1";
				if (!jsonObject.isNull("state")) {
					strState = jsonObject.getString("state");
				}

				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setUid(strUid);
				if (strOpen.equals("Y"))
					todayDatingCard.setOpen(true);
				else
					todayDatingCard.setOpen(false);
				todayDatingCard.setProfileUrl(strPhoto);
				todayDatingCard.setNickName(strNickName);
				todayDatingCard.setdDay(strDDay);
				todayDatingCard.setDate(strDate);
				todayDatingCard.setState(strState);
				todayDatingCard.setMatchingState(strMatchingState);

				starMeGridProfileAdapter.add(todayDatingCard);
			}

			starMeGridProfileAdapter.notifyDataSetChanged();
			// Paging here uses the separate link text view rather than a card in the adapter.
			if (objHighMe.getInt("total") > starMeGridProfileAdapter.getCount())
				txtHighToMeMore.setVisibility(View.VISIBLE);
			else
				txtHighToMeMore.setVisibility(View.GONE);
			// Scrolls the grid toward its last cell after each fill.
			gridViewMe.smoothScrollToPosition(starMeGridProfileAdapter.getCount()-1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same required keys and parsing as displayHighToMe, applied to the high-you grid.
	 */
	protected void displayHighToYou(JSONObject objHighYou, boolean withAll) {
		try {
			JSONObject jsonObject;
			TodayDatingCard todayDatingCard;
			String 	strUid;
			String 	strPhoto;
			String 	strNickName;
			String 	strDDay;
			String 	strDate;
			String	strOpen;
			String 	strMatchingState;
			String 	strState;

			JSONArray jsonArray = objHighYou.getJSONArray("users");

			if (jsonArray.length() > 0) {
				txtNoHighYou.setVisibility(View.GONE);
				gridViewYou.setVisibility(View.VISIBLE);
			}
			else {
				txtNoHighYou.setVisibility(View.VISIBLE);
				gridViewYou.setVisibility(View.GONE);
			}

			if (withAll)
				starYouGridProfileAdapter.clear();
			for (int i=0;i<jsonArray.length();i++) {
				strUid = "";
				strPhoto = "";
				strNickName = "";
				strOpen = "";
				strDDay = "";
				strDate = "";
				strMatchingState = "";
				strState = "";

				jsonObject = jsonArray.getJSONObject(i);
				strUid = jsonObject.getString("useridx");
				strOpen = jsonObject.getString("open");
				strPhoto = jsonObject.getString("photo");
				strNickName = jsonObject.getString("nickname");
				strDDay =jsonObject.getString("d-day");
				strDate = jsonObject.getString("regdate");

				if (!jsonObject.isNull("maching_state")) {
					strMatchingState = jsonObject.getString("maching_state");
				}

				strState = "1";
				if (!jsonObject.isNull("state")) {
					strState = jsonObject.getString("state");
				}

				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setUid(strUid);
				if (strOpen.equals("Y"))
					todayDatingCard.setOpen(true);
				else
					todayDatingCard.setOpen(false);
				todayDatingCard.setProfileUrl(strPhoto);
				todayDatingCard.setNickName(strNickName);
				todayDatingCard.setdDay(strDDay);
				todayDatingCard.setDate(strDate);
				todayDatingCard.setState(strState);
				todayDatingCard.setMatchingState(strMatchingState);

				starYouGridProfileAdapter.add(todayDatingCard);
			}

			starYouGridProfileAdapter.notifyDataSetChanged();
			if (objHighYou.getInt("total") > starYouGridProfileAdapter.getCount())
				txtHighToYouMore.setVisibility(View.VISIBLE);
			else
				txtHighToYouMore.setVisibility(View.GONE);

			// After an appended page, the outer scroll view is driven to the bottom so the new
			// cards come into view; a full reload does not scroll.
			if (!withAll) {
				m_Handler.postDelayed(scrollBottomRunnable, 1000);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsed like the high grids except that there is no open key; every visitor card is created
	 * open.
	 */
	protected void displayVisitor(JSONObject objVisitor, boolean withAll) {
		try {
			JSONObject jsonObject;
			TodayDatingCard todayDatingCard;
			String 	strUid;
			String 	strPhoto;
			String 	strNickName;
			String 	strDDay;
			String 	strDate;
			String 	strMatchingState;
			String 	strState;

			JSONArray jsonArray = objVisitor.getJSONArray("users");

			if (jsonArray.length() > 0) {
				txtNoVisitor.setVisibility(View.GONE);
				gridViewVisitor.setVisibility(View.VISIBLE);
			}
			else {
				txtNoVisitor.setVisibility(View.VISIBLE);
				gridViewVisitor.setVisibility(View.GONE);
			}

			if (withAll)
				visitorGridProfileAdapter.clear();
			for (int i=0;i<jsonArray.length();i++) {
				strUid = "";
				strPhoto = "";
				strNickName = "";

				strDDay = "";
				strDate = "";
				strMatchingState = "";
				strState = "";

				jsonObject = jsonArray.getJSONObject(i);
				strUid = jsonObject.getString("useridx");
				strPhoto = jsonObject.getString("photo");
				strNickName = jsonObject.getString("nickname");
				strDDay =jsonObject.getString("d-day");
				strDate = jsonObject.getString("regdate");

				if (!jsonObject.isNull("maching_state")) {
					strMatchingState = jsonObject.getString("maching_state");
				}

				strState = "1";
				if (!jsonObject.isNull("state")) {
					strState = jsonObject.getString("state");
				}

				todayDatingCard = new TodayDatingCard();
				todayDatingCard.setUid(strUid);
				// Always open, so visitor cards never take the flip branch in
				// gridVisitorItemClickListener.
				todayDatingCard.setOpen(true);
				todayDatingCard.setProfileUrl(strPhoto);
				todayDatingCard.setNickName(strNickName);
				todayDatingCard.setdDay(strDDay);
				todayDatingCard.setDate(strDate);
				todayDatingCard.setState(strState);
				todayDatingCard.setMatchingState(strMatchingState);

				visitorGridProfileAdapter.add(todayDatingCard);
			}

			// The paging link is shown only while the server total exceeds the loaded visitor
			// cards.
			visitorGridProfileAdapter.notifyDataSetChanged();
			if (objVisitor.getInt("total") > visitorGridProfileAdapter.getCount())
				txtVisitorMore.setVisibility(View.VISIBLE);
			else
				txtVisitorMore.setVisibility(View.GONE);

			if (!withAll) {
				m_Handler.postDelayed(scrollBottomRunnable, 1000);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Hands every reply to m_Handler as a message whose what field is the request code and whose
	 * bundle holds the raw JSON under "data", which each case reads back.
	 */
	@Override
	public void onJsonResult_HTTP(String strJson, int msg_what) {
		Message m = m_Handler.obtainMessage();
		m.what = msg_what;
		Bundle b = new Bundle();
		b.putString("data", strJson);
		m.setData(b);
		m_Handler.sendMessage(m);
	}

	/**
	 * Runs on every return to the activity, so the lists reload after coming back from a profile
	 * screen.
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
	 * Only return type 801 finishes the activity, using the right-slide transition; other OK
	 * callbacks do nothing.
	 */
	@Override
	public void onClickOk(int returnType) {
		if (returnType == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	/**
	 * Handles confirmed dialogs: 4018 to 4022 delete the long-pressed card from its section, 802
	 * deletes every checked card, and 4051 continues the high-me open flow. Every delete uses
	 * reply code 30016, which reloads the list on success.
	 */
	@Override
	public void onClickYes(int returnType) {
		String strJson;
		switch (returnType) {
			case 4018:
				// groupPostion is the index saved at long press. A paging card (type other than 0)
				// is skipped, so no delete is sent for it.
				TodayDatingCard todayDatingCard = likeYouDatingAdapter.getItem(groupPostion);
				if (todayDatingCard.getCardType() != 0)
					break;
				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), todayDatingCard.getUid(), "ilike",
															null, null, null, null, null);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			case 4019:
				todayDatingCard = likeMeDatingAdapter.getItem(groupPostion);
				if (todayDatingCard.getCardType() != 0)
					break;
				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), todayDatingCard.getUid(), "melike",
															null, null, null, null, null);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			case 4020:
				// The grid adapters hold no paging card, so no type check is made.
				todayDatingCard = starYouGridProfileAdapter.getItem(groupPostion);
				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), todayDatingCard.getUid(), "ihigh",
														null, null, null, null, null);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			case 4021:
				todayDatingCard = starMeGridProfileAdapter.getItem(groupPostion);
				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), todayDatingCard.getUid(), "mehigh",
														null, null, null, null, null);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			case 4022:
				todayDatingCard = visitorGridProfileAdapter.getItem(groupPostion);
				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), todayDatingCard.getUid(), "visitor",
														null, null, null, null, null);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			// Collects the checked uids per section into five arrays; a section with nothing
			// checked sends an empty array. The single-target uid and type are empty strings in
			// this call.
			case 802:
				JSONArray listLikeYou = new JSONArray();
				JSONArray listLikeMe = new JSONArray();
				JSONArray listHighMe = new JSONArray();
				JSONArray listHighYou = new JSONArray();
				JSONArray listVisotor = new JSONArray();

				for (int i=0;i<likeYouDatingAdapter.getCount();i++) {
					TodayDatingCard todayDatingCardList = likeYouDatingAdapter.getItem(i);
					if (todayDatingCardList.isCheckDelete())
						listLikeYou.put(todayDatingCardList.getUid());
				}

				for (int i=0;i<likeMeDatingAdapter.getCount();i++) {
					TodayDatingCard todayDatingCardList = likeMeDatingAdapter.getItem(i);
					if (todayDatingCardList.isCheckDelete())
						listLikeMe.put(todayDatingCardList.getUid());
				}

				for (int i=0;i<starMeGridProfileAdapter.getCount();i++) {
					TodayDatingCard todayDatingCardList = starMeGridProfileAdapter.getItem(i);
					if (todayDatingCardList.isCheckDelete())
						listHighMe.put(todayDatingCardList.getUid());
				}

				for (int i=0;i<starYouGridProfileAdapter.getCount();i++) {
					TodayDatingCard todayDatingCardList = starYouGridProfileAdapter.getItem(i);
					if (todayDatingCardList.isCheckDelete())
						listHighYou.put(todayDatingCardList.getUid());
				}

				for (int i=0;i<visitorGridProfileAdapter.getCount();i++) {
					TodayDatingCard todayDatingCardList = visitorGridProfileAdapter.getItem(i);
					if (todayDatingCardList.isCheckDelete())
						listVisotor.put(todayDatingCardList.getUid());
				}

				strJson = WebDataObject.datingHistoryDelete(myApplication.readMemberUid(), "", "", listLikeYou, listLikeMe, listHighMe, listHighYou, listVisotor);
				httpManager.sendRequest(WebProtocol.getDatingListUrl(DatingListActivity.this), strJson, 30016);
				break;

			// Second step of the open flow: the same call as the grid tap, but with N, for the
			// highMeUid saved at the tap.
			case 4051:
				strJson = WebDataObject.datingHistoryOpenHighMe(myApplication.readMemberUid(), highMeUid, "N");
				httpManager.sendRequest(WebProtocol.getDatingListUrl(this), strJson, 30018);
				break;
		}
	}

	@Override
	public void onClickNo(int returnType) {

	}

	// Scrolls to the bottom and retries every second until the bottom is reached
	private Runnable scrollBottomRunnable = new Runnable() {
		@Override
		public void run() {
			int bottom;
			int height;
			int scrollY;

			try {
				// The last child's bottom marks the end of the content. If there is no child,
				// getChildAt returns null and the catch ends the loop without rescheduling.
				bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
				height = scrollView.getHeight();
				scrollY = scrollView.getScrollY();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Example: bottom 3000, height 1000 and scrollY 2000 leave 0, so the loop stops; with
			// scrollY 1500 it scrolls and checks again a second later.
			if (bottom - (height + scrollY) == 0)
				return;

			try {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Rescheduled in finally, so a scroll that throws is still retried.
				m_Handler.postDelayed(scrollBottomRunnable, 1000);
			}
		}
	};
}
