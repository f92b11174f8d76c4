/*
 * Builds the user tab: a header with the current user's avatar, name, signature, VIP expiry,
 * import count and score, and a RecyclerView menu of settings, personal lists, login/logout, about
 * and feedback rows. onCreateView runs findViews, initMenu and bindListeners in that order, and
 * the views, the app object and menuItems they set up are shared by every later method. Changes
 * made elsewhere arrive through EventBus keys: each registered MessageCallback wraps the event in
 * a Message with a fixed code and posts it to MineMessageHandler. That handler re-reads flags from
 * the app's notify profile and refreshes the header, the message dot or the affected menu rows.
 * onDestroy unregisters those callbacks using the pairs kept in listenerEntries.
 */
package com.taltetro.angui.fragment.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.MainTabActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.MenuAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.dialog.AboutDlg;
import com.taltetro.angui.dialog.DbDownloadDlg;
import com.taltetro.angui.dialog.UpDbDlg;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.message.VerifyMessageManager;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.RvMenu;
import com.taltetro.angui.model.net.SoftVersion;
import com.taltetro.angui.ui.ArticleList4Collect;
import com.taltetro.angui.ui.ArticleList4User;
import com.taltetro.angui.ui.ChatActivity;
import com.taltetro.angui.ui.ExamSetActivity;
import com.taltetro.angui.ui.GenSetActivity;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.MaterialList4User;
import com.taltetro.angui.ui.NetDbList4User;
import com.taltetro.angui.ui.NotifyActivity;
import com.taltetro.angui.ui.PersonalSetActivity;
import com.taltetro.angui.ui.ScoreActivity;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 展示用户头像和信息，以及一组菜单列表
 */

public class MineFragment extends Fragment {

    private Toolbar toolbar;    // 标题栏

    private RecyclerView menuRecycler;  // 菜单

    private ImageView avatarImage, settingIcon, msgTipImage;    // 头像、设置图标和消息提示

    private TextView nameText, signatureText, vipText, helpText, scoreText;  // 名字、签名、vip信息

    private LinearLayout collectLayout, concernLayout, msgLayout, scoreLayout;  // 信息部分的按钮

    /**
     * Rows handed to menuAdapter; the refresh methods add, remove or edit entries here and then
     * call notifyDataSetChanged. Type 1 rows have an icon and title, type 2 rows are separators
     * that never get a title.
     */
    private List<RvMenu> menuItems;

    /**
     * Records each key/listener pair registered in bindListeners so onDestroy can remove exactly
     * those listeners from EventBus; the list is created in initMenu, which therefore must run
     * before bindListeners.
     */
    private List<ListenerEntry> listenerEntries;    // 事件列表

    private LinearLayoutManager layoutManager;

    private MenuAdapter menuAdapter;

    private SelectListener itemClickListener;

    private AnguiApp app;

    /**
     * Created in findViews on the thread running onCreateView (the main thread), so messages
     * posted by MessageCallback are handled on that looper, where touching views is allowed.
     */
    private MineMessageHandler handler; // consumer

    /**
     * Obtained in onAttach from MainTabActivity.createHandler and used only for the DbDownloadDlg
     * opened by message 242.
     */
    private Handler tabHandler;     // 传给题库下载对话框

    private View rootView;

    /**
     * Handles the header buttons. A guest is sent to LoginActivity whatever was tapped; otherwise
     * the view id picks the screen, with the concern button opening the website, although
     * findViews makes that button invisible.
     */
    public class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!UserSession.isLoggedIn()) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            switch (v.getId()) {
                case R.id.ll_fg_mine_collect:
                    startActivity(new Intent(getContext(), ArticleList4Collect.class));
                    break;
                case R.id.ll_fg_mine_concern:
                    openWebsite();
                    break;
                case R.id.ll_fg_mine_msg:
                    startActivity(new Intent(getContext(), NotifyActivity.class));
                    break;
                case R.id.iv_fg_mine_setting:
                    startActivity(new Intent(getContext(), PersonalSetActivity.class));
                    break;
                case R.id.ll_fg_mine_score:
                    startActivity(new Intent(getContext(), ScoreActivity.class));
                    break;
            }
        }
    }

    /**
     * Maps codes from MessageCallback to refreshes: 1 login state, 2 software update row, 3, 4 and
     * 7 (comment, check, verify) the shared message dot, 5 database update row, 6 feedback tip.
     */
    public class MineMessageHandler extends Handler {    // consumer

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 登录,登出
                    refreshUserInfo();
                    refreshLoginItem();
                    break;
                case 2:
                    refreshSoftUpdateItem();
                    break;
                case 3:
                case 4:
                case 7:
                    refreshMsgTip();
                    break;
                case 5: // 题库升级
                    refreshDbUpdateItem();
                    break;
                case 6: // 新聊天消息
                    refreshFeedbackItem();
                    break;
                // Code 242 is not produced by any MessageCallback registered here, since those use
                // 1 to 7; handler is handed to UpDbDlg in showDbUpdateDialog. The download dialog
                // is shown only while the notify profile still holds a database to update.
                case 242: // 弹出题库下载对话框
                    Anguidb db = app.getSettings().getProfile().getNotify().getmDb4Update();
                    if (db == null) return;
                    new DbDownloadDlg(getContext(), tabHandler, db).show();
                    break;
            }
        }
    }

    /**
     * Opened from the 题库更新 row; does nothing when the profile holds no pending database, and gives
     * the dialog this fragment's handler.
     */
    private void showDbUpdateDialog() {
        Anguidb db = app.getSettings().getProfile().getNotify().getmDb4Update();
        if (db == null) return;
        new UpDbDlg(getContext(), db, handler).show();
    }

    /**
     * Hands the pending version's address to whatever activity handles ACTION_VIEW for that URI;
     * with no pending version the tap does nothing. startActivity throws ActivityNotFoundException
     * if no installed app can handle the URI.
     */
    private void openSoftUpdate() {
        SoftVersion version = app.getSettings().getProfile().getNotify().getmSoft4Update();
        if (version == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(version.getAddr()));
        startActivity(intent);
    }

    /**
     * Clears the new-conversation flag before announcing "conversation" false. This fragment's own
     * chatCb turns that into message 6, and refreshFeedbackItem reads the flag, so the reverse
     * order would leave the feedback tip on.
     */
    private void openChat() {
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        app.getSettings().setNotifyConversation(false);
        EventBus.notifyListeners("conversation", false);
        Intent intent = new Intent(getContext(), ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Serves both the 登录 and 退出登录 row: a guest is sent to LoginActivity, a logged-in user is
     * logged out locally. It clears the in-memory user and session id, stops the chat connection
     * and its timer, drops stored credentials, then fires "login" false, which reaches loginCb
     * here as message 1 and redraws the header and the login row.
     */
    private void logout() {
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        app.setUser(null);
        UserSession.userId = null;
        // 断开聊天的连接和取消服务
        ImConnection.disconnect();
        ImConnection.cancelTimer();

        // Writing null through putString removes each key, so the saved uid, username and pwd are
        // gone on the next start; apply commits to disk asynchronously.
        SharedPreferences preferences = HttpUtil.getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uid", null);
        editor.putString("username", null);
        editor.putString("pwd", null);
        editor.apply();

        // 通知事件
        EventBus.notifyListeners("login", false);

        // Resets the unread counts in the three message managers after the logout event has been
        // sent.
        CheckMessageManager.getInstance().clearUnread();
        CommentMessageManager.getInstance().clearUnread();
        VerifyMessageManager.getInstance().clearUnread();
    }

    /**
     * Like openMaterialList and openSharedBankList, shows the login screen to a guest instead of
     * the list.
     */
    private void openKnowledgeList() {
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getContext(), ArticleList4User.class);
        startActivity(intent);
    }

    private void openMaterialList() {
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getContext(), MaterialList4User.class);
        startActivity(intent);
    }


    private void openSharedBankList() {
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getContext(), NetDbList4User.class);
        startActivity(intent);
    }

    /**
     * Mirrors the new-conversation flag onto the tip of the 意见反馈 row. Separators are skipped
     * before titles are compared because they carry no title; if the row is missing nothing
     * changes. hasUpdate here only means the row was found.
     */
    private void refreshFeedbackItem() {
        boolean newFeedback = app.getSettings().getProfile().getNotify().ismNewConversation();
        RvMenu feedbackItem = null;
        boolean hasUpdate = false;
        for (RvMenu item : menuItems) {
            if (item.getType() != 1) {
                continue;
            }
            if (item.getTitle().equals("意见反馈")) {
                hasUpdate = true;
                feedbackItem = item;
                break;
            }
        }

        if (!hasUpdate) {
            return;
        }
        if (newFeedback) {
            feedbackItem.setTip(true);
        } else {
            feedbackItem.setTip(false);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: listenerEntries is created for bindListeners, menuItems is built before the
     * adapter receives it, and the four refresh calls come after menuAdapter exists because they
     * may call notifyDataSetChanged on it.
     */
    private void initMenu() {
        listenerEntries = new ArrayList<>();
        buildMenuItems();
        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                RvMenu item = menuItems.get(position);
                // Separators ignore taps; other rows are dispatched by their title text, so a
                // title changed in buildMenuItems or the refresh methods must be matched here. Any
                // title not matched falls through to openWebsite.
                if (item.getType() == 2) {
                    return;
                }
                String title = item.getTitle();
                if (title.equals("通用设置")) {
                    Intent intent = new Intent(getContext(), GenSetActivity.class);
                    startActivity(intent);
                } else if (title.equals("考试设置")) {
                    Intent intent = new Intent(getContext(), ExamSetActivity.class);
                    startActivity(intent);
                } else if (title.equals("我的知识")) {
                    openKnowledgeList();
                } else if (title.equals("我的资料")) {
                    openMaterialList();
                } else if (title.equals("我共享的题库")) {
                    openSharedBankList();
                } else if (title.equals("登录") || title.equals("退出登录")) {
                    logout();
                } else if (title.equals("软件升级")) {
                    openSoftUpdate();
                } else if (title.equals("题库更新")) {
                    showDbUpdateDialog();
                } else if (title.equals("关于我们")) {
                    showAboutDialog();
                } else if (title.equals("意见反馈")) {
                    openChat();
                } else {    // 接下来展示网站
                    openWebsite();
                }
            }
        };
        // Only header views are touched, so this can run before the adapter is set.
        refreshUserInfo();  // 先展示用户信息
        menuAdapter = new MenuAdapter(getContext(), menuItems, itemClickListener);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setAdapter(menuAdapter);
        // 1 is the vertical orientation constant, so a line is drawn between stacked rows.
        menuRecycler.addItemDecoration(new DividerItemDecoration(getContext(), 1)); // 分割线样式

        // Both update rows are inserted at index 2 and the soft row goes first, so with both
        // pending the list starts 通用设置, 考试设置, 题库更新, 软件升级, separator.
        refreshSoftUpdateItem();
        refreshDbUpdateItem();
        refreshMsgTip();
        refreshFeedbackItem();
    }

    /**
     * Keeps the 题库更新 row in step with the new-database flag: inserts it with its tip on when the
     * flag is set and the row is absent, removes it when the flag is clear and the row exists, and
     * otherwise leaves the list alone, so repeated calls never duplicate the row.
     */
    private void refreshDbUpdateItem() {
        boolean hasUpdate = app.getSettings().getProfile().getNotify().ismNewDatabase();
        boolean exist = false;
        RvMenu item = null;
        for (RvMenu menu : menuItems) {
            if (menu.getType() != 1) {
                continue;
            }
            if (menu.getTitle().equals("题库更新")) {
                exist = true;
                item = menu;
                break;
            }
        }
        if (hasUpdate) {
            if (!exist) {
                RvMenu menu = new RvMenu();
                menu.setIconRes(R.drawable.icon_update);
                menu.setTip(false);
                menu.setTitle("题库更新");
                menu.setTip(true);
                menu.setType(1);
                // Index 2 is just after the two settings rows of the built list, above the first
                // separator; the list must hold at least two items for this insert.
                menuItems.add(2, menu);
                menuAdapter.notifyDataSetChanged();
            }
        } else {
            if (exist) {
                menuItems.remove(item);
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each EventBus registration is also recorded in listenerEntries with the same key and object,
     * since onDestroy removes listeners by that pair. The codes given to MessageCallback must
     * match the cases in MineMessageHandler.
     */
    private void bindListeners() {

        // toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // 信息部分
        OnViewClickListener listener = new OnViewClickListener();
        settingIcon.setOnClickListener(listener);
        collectLayout.setOnClickListener(listener);
        concernLayout.setOnClickListener(listener);
        msgLayout.setOnClickListener(listener);
        scoreLayout.setOnClickListener(listener);

        MessageCallback loginCb = new MessageCallback(1);
        listenerEntries.add(new ListenerEntry("login", loginCb));
        EventBus.addListener("login", loginCb);  // login事件

        MessageCallback versionCb = new MessageCallback(2);
        listenerEntries.add(new ListenerEntry("soft_version", versionCb));
        EventBus.addListener("soft_version", versionCb);  // 软件更新

        MessageCallback commentCb = new MessageCallback(3);
        listenerEntries.add(new ListenerEntry("comment_msg", commentCb));
        EventBus.addListener("comment_msg", commentCb);  // 评论

        MessageCallback checkCb = new MessageCallback(4);
        listenerEntries.add(new ListenerEntry("check_msg", checkCb));
        EventBus.addListener("check_msg", checkCb);

        MessageCallback dbUpCb = new MessageCallback(5);
        listenerEntries.add(new ListenerEntry("database_up", dbUpCb));
        EventBus.addListener("database_up", dbUpCb);    // 题库更新

        MessageCallback chatCb = new MessageCallback(6);
        listenerEntries.add(new ListenerEntry("conversation", chatCb));
        EventBus.addListener("conversation", chatCb);    // 聊天

        MessageCallback verifyCb = new MessageCallback(7);
        listenerEntries.add(new ListenerEntry("verify_msg", verifyCb));
        EventBus.addListener("verify_msg", verifyCb);
    }

    /**
     * Finds the first row titled 登录 or 退出登录 and renames it from UserSession; returns early if the
     * list has not been built yet or the row is absent.
     */
    private void refreshLoginItem() {
        // 刷新登录项
        if (menuItems == null) {
            return;
        }
        RvMenu item = null;
        for (RvMenu menu : menuItems) {
            if (menu.getType() == 2) {
                continue;
            }
            if (menu.getTitle().equals("退出登录") || menu.getTitle().equals("登录")) {
                item = menu;
                break;
            }
        }
        if (item == null) {
            return;
        }
        if (UserSession.isLoggedIn()) { // 登录了
            item.setTitle("退出登录");
        } else {    // 没有登录
            item.setTitle("登录");
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Builds ten rows: settings at 0 and 1, separator at 2, the three personal lists and the login
     * row at 3 to 6, separator at 7, about and feedback at 8 and 9. The login row's title comes
     * from app.getCurrentUser, so findViews must already have set app.
     */
    private void buildMenuItems() {
        // 新建一组菜单项
        menuItems = new ArrayList<>();
        // 应用设置
        RvMenu item = new RvMenu();
        item.setIconRes(R.drawable.icon_set);
        item.setTip(false);
        item.setTitle("通用设置");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.icon_set);
        item.setTip(false);
        item.setTitle("考试设置");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setType(2);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.mine_code_icon);
        item.setTip(false);
        item.setTitle("我的知识");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.mine_wallet_icon);
        item.setTip(false);
        item.setTitle("我的资料");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.mine_riddle_icon);
        item.setTip(false);
        item.setTitle("我共享的题库");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.icon_refresh);
        item.setTip(false);
        if (app.getCurrentUser() != null) {
            item.setTitle("退出登录");   // 已经登录了
        } else {
            item.setTitle("登录");
        }
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();    // 分割线
        item.setType(2);
        menuItems.add(item);

        // 关于部分
        item = new RvMenu();
        item.setIconRes(R.drawable.mine_about);
        item.setTip(false);
        item.setTitle("关于我们");
        item.setType(1);
        menuItems.add(item);

        item = new RvMenu();
        item.setIconRes(R.drawable.icon_feedback);
        item.setTip(false);
        item.setTitle("意见反馈");
        item.setType(1);
        menuItems.add(item);
    }

    /**
     * Shows the message dot when any of the check, comment or verify flags is set and hides it,
     * taking no space, when all three are clear.
     */
    private void refreshMsgTip() {
        boolean hasMsg = false;
        if (app.getSettings().getProfile().getNotify().ismNewCheck()) {
            hasMsg = true;
        }
        if (app.getSettings().getProfile().getNotify().ismNewComment()) {
            hasMsg = true;
        }
        if (app.getSettings().getProfile().getNotify().ismNewVerify()) {
            hasMsg = true;
        }

        if (hasMsg) {
            msgTipImage.setVisibility(View.VISIBLE);
        } else {
            msgTipImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same add-or-remove logic as refreshDbUpdateItem for the 软件升级 row, driven by the new-software
     * flag; both insert at index 2, so whichever runs later sits above the other.
     */
    private void refreshSoftUpdateItem() {
        boolean hasUpdate = app.getSettings().getProfile().getNotify().ismNewSoft();
        boolean exist = false;
        RvMenu item = null;
        for (RvMenu menu : menuItems) {
            if (menu.getType() != 1) {
                continue;
            }
            if (menu.getTitle().equals("软件升级")) {
                exist = true;
                item = menu;
                break;
            }
        }

        if (hasUpdate) {
            if (!exist) {
                RvMenu menu = new RvMenu();
                menu.setIconRes(R.drawable.icon_update);
                menu.setTip(false);
                menu.setTitle("软件升级");
                menu.setTip(true);
                menu.setType(1);
                menuItems.add(2, menu);
                menuAdapter.notifyDataSetChanged();
            }
        } else {
            if (exist) {
                menuItems.remove(item);
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the header from app.getCurrentUser. With no user it resets to the default avatar and
     * the guest name, hides the optional fields and disables the score button. Each optional field
     * is hidden rather than left blank when its value is absent.
     */
    private void refreshUserInfo() {
        if (app.getCurrentUser() != null) {
            // 展示头像
            if (app.getCurrentUser().getPortrait() != null) {
                // The portrait is a path appended to the file download base URL and loaded
                // asynchronously by Picasso. RGB_565 stores 2 bytes per pixel instead of the 4 of
                // ARGB_8888, halving memory but dropping transparency.
                String uri = ServerUrls.fileDownloadUrl + app.getCurrentUser().getPortrait();
                RequestCreator creator = Picasso.with(getContext()).load(uri);
                creator.config(Bitmap.Config.RGB_565);
                creator.into(avatarImage);
            }
            // 把名字展示到username上
            nameText.setText(app.getCurrentUser().getName());

            // 展示签名
            if (TextUtils.isEmpty(app.getCurrentUser().getSignature())) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setVisibility(View.VISIBLE);
                signatureText.setText(app.getCurrentUser().getSignature());
            }
            // 展示vip
            if (app.getCurrentUser().getUserAddition() != null) {
                if (app.getCurrentUser().getUserAddition().getVip() == 1) {
                    vipText.setVisibility(View.VISIBLE);
                    // vipOut is read as milliseconds since the epoch and shown as year-month-day
                    // in the device's default time zone.
                    Date date = new Date(app.getCurrentUser().getUserAddition().getVipOut());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String res = format.format(date);
                    vipText.setText("vip:" + res + " 到期");
                } else {
                    vipText.setVisibility(View.GONE);
                }

                // Example: helpCnt 3 shows 导题次数:3, while a count of 0 hides the line.
                if (app.getCurrentUser().getUserAddition().getHelpCnt() != 0) {
                    helpText.setVisibility(View.VISIBLE);
                    helpText.setText("导题次数:" + String.valueOf(app.getCurrentUser().getUserAddition().getHelpCnt()));
                } else {
                    helpText.setVisibility(View.GONE);
                }
            } else {
                vipText.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
            }

            // 展示积分
            scoreText.setVisibility(View.VISIBLE);
            scoreLayout.setEnabled(true);
        } else {    // 游客
            avatarImage.setImageResource(R.drawable.personal_ava_default);
            nameText.setText("游客");

            signatureText.setVisibility(View.GONE);
            scoreText.setVisibility(View.GONE);
            vipText.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            scoreLayout.setEnabled(false);
        }
    }


    /**
     * Must run first: it sets app and handler, which every later method uses, and binds all header
     * views from rootView. It then installs the toolbar as the action bar, which requires the host
     * to be an AppCompatActivity.
     */
    private void findViews() {
        app = (AnguiApp) getActivity().getApplication();  // 获取global用于获取user
        handler = new MineMessageHandler();

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_fg_mine);
        menuRecycler = (RecyclerView) rootView.findViewById(R.id.rv_fg_mine);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_fg_mine_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_fg_mine_name);
        signatureText = (TextView) rootView.findViewById(R.id.tv_fg_mine_sign);
        vipText = (TextView) rootView.findViewById(R.id.tv_fg_mine_vip);
        helpText = (TextView) rootView.findViewById(R.id.tv_fg_mine_help);
        scoreText = (TextView) rootView.findViewById(R.id.tv_fg_mine_score);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_fg_mine_setting);
        collectLayout = (LinearLayout) rootView.findViewById(R.id.ll_fg_mine_collect);
        concernLayout = (LinearLayout) rootView.findViewById(R.id.ll_fg_mine_concern);
        msgLayout = (LinearLayout) rootView.findViewById(R.id.ll_fg_mine_msg);
        msgTipImage = (ImageView) rootView.findViewById(R.id.iv_fg_mine_msg_tip);
        scoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_fg_mine_score);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);    // 显示在屏幕
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);   // 支持toolbar的回退按钮
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("我的");
        // INVISIBLE hides the concern button but keeps its space in the layout, so neighbouring
        // buttons do not shift.
        concernLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the fixed URL from ApiPaths with ACTION_VIEW; used by the concern button and by any
     * menu title not matched in onSelect.
     */
    private void openWebsite() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ApiPaths.pgyerUrl));
        startActivity(intent);
    }

    private void showAboutDialog() {
        AboutDlg dlg = new AboutDlg(getContext());
        dlg.show();
    }


    /**
     * Bridges EventBus to handler: each event becomes a Message carrying the fixed what code and
     * the event value as obj, queued on handler instead of being handled inline.
     */
    private class MessageCallback implements EventBus.Listener {

        private int what;

        public MessageCallback(int what) {
            this.what = what;
        }

        @Override
        public void call(Object value) {
            Message message = new Message();
            message.what = what;
            message.obj = value;
            handler.sendMessage(message);
        }
    }

    /**
     * Pairs an EventBus key with the listener registered under it, so the same pair can be passed
     * back to removeListener.
     */
    private static class ListenerEntry {

        public String key;
        public EventBus.Listener callback;

        ListenerEntry(String key, EventBus.Listener listener) {
            this.key = key;
            this.callback = listener;
        }
    }






    /********************** 生命周期函数 *********************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties whatever the menu holds, so no options items appear while this fragment is
        // shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        findViews(); // 找出视图
        initMenu(); // 设置菜单
        bindListeners();
        return rootView;
    }

    // 用于在fragment销毁后删除事件监听器
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every listener added in bindListeners so EventBus no longer holds this fragment
        // or posts to its handler once it is destroyed.
        for(ListenerEntry entry : listenerEntries) {
            EventBus.removeListener(entry.key, entry.callback);
        }
        listenerEntries.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach, before the view and any dialog exist; the cast requires the host
        // activity to be MainTabActivity.
        tabHandler = ((MainTabActivity)getActivity()).createHandler();
    }
}
