/*
 * Shows one multiple-choice question with up to six checkbox options (A–F) on a page. It loads a
 * GeneralModel from the application's list by a 1-based question index, then sets up the page
 * according to the current mode. That setup may reveal the answer key, color the options, store
 * the user's letters in the model's Udata and refresh the wrong-count labels. The host must call
 * onItemSelected, onItemChanged, setRandAdapter and setCurrentUdata before the view is created,
 * because onCreateView reads those fields straight away. All clicks go through one ClickHandler
 * that dispatches on view id, and answers are always strings of checked letters in A–F order.
 */
package com.taltetro.angui.fragment.general;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Relies on members inherited from PubFragment: the pubUi handler, the loading flag, showToast,
 * and the collect, hidden and wrong-bank helpers that take the model, the classify value 2 and the
 * question index.
 */
public class MultiFragment extends PubFragment {
    private View rootView;
    private TextView questionText;
    private ImageView shitiImage;
    private TextView answerText;
    private TextView explainText;
    private TextView feedbackText;
    private TextView wrongTimeText;
    private TextView wrongDealText;
    private TextView moreText;
    private TextView noteText;
    private ImageView explainImage1;
    private ImageView explainImage2;
    private CheckBox checkBoxA;
    private CheckBox checkBoxB;
    private CheckBox checkBoxC;
    private CheckBox checkBoxD;
    private CheckBox checkBoxE;
    private CheckBox checkBoxF;
    private LinearLayout answerLayout;
    private Button answerButton;
    private Button treeButton;
    private Button noteButton;
    private ToggleButton errorToggle;
    private ToggleButton hiddenToggle;

    /**
     * 1-based; loadModel subtracts one to index the application's list, and onItemSelected maps -1
     * to 1.
     */
    private int questionIndex = 1;
    /**
     * Per the branch comments in showQuestion, 3 is recite mode, 4 is exam, 5 is exam review and
     * any other value is normal practice; submitAnswer treats values up to 2 as eligible for
     * auto-advance.
     */
    private int mode = 1;
    private GeneralModel model = null;
    /**
     * Read only by the mode 5 branch of showQuestion, which replays this answer instead of the
     * model's own Udata.
     */
    private Udata userData = null;
    /**
     * Used only in modes 4 and 5, and only when non-null, to supply the option texts and the
     * answer key in place of the model's.
     */
    private Randadapter randAdapter = null;

    private AnguiApp app;
    /**
     * Caches the application object, which submitAnswer, goToNext and showAnswer dereference
     * later, so this must run before any of them; get throws if questionIndex is beyond the list
     * size.
     */
    private void loadModel(){
        app = (AnguiApp)getActivity().getApplication();
        model = app.getGeneralListA().get(questionIndex - 1);
    }

    private void getCheckBoxs(){
        checkBoxA = (CheckBox)rootView.findViewById(R.id.cb_mfg_sela);
        checkBoxB = (CheckBox)rootView.findViewById(R.id.cb_mfg_selb);
        checkBoxC = (CheckBox)rootView.findViewById(R.id.cb_mfg_selc);
        checkBoxD = (CheckBox)rootView.findViewById(R.id.cb_mfg_seld);
        checkBoxE = (CheckBox)rootView.findViewById(R.id.cb_mfg_sele);
        checkBoxF = (CheckBox)rootView.findViewById(R.id.cb_mfg_self);
    }

    private void getTextViews(){
        questionText = (TextView)rootView.findViewById(R.id.tv_mfg_shiti);
        answerText = (TextView)rootView.findViewById(R.id.tv_mfg_answer);
        explainText = (TextView)rootView.findViewById(R.id.tv_mfg_explain);
        feedbackText = (TextView)rootView.findViewById(R.id.tv_mfg_feedback);
        wrongDealText = (TextView)rootView.findViewById(R.id.tv_mfg_wrongdeal);
        wrongTimeText = (TextView)rootView.findViewById(R.id.tv_mfg_wrongtime);
        moreText = (TextView)rootView.findViewById(R.id.tv_mfg_more);
        noteText = (TextView)rootView.findViewById(R.id.tv_mfg_note);
    }

    private void getImageViews(){
        shitiImage = (ImageView) rootView.findViewById(R.id.iv_mfg_shiti);
        explainImage1 = (ImageView)rootView.findViewById(R.id.iv_mfg_explain1);
        explainImage2 = (ImageView)rootView.findViewById(R.id.iv_mfg_explain2);
    }

    private void getLayout(){
        answerLayout = (LinearLayout)rootView.findViewById(R.id.ll_mfg_answer);
    }


    private void getButtons(){
        answerButton = (Button)rootView.findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button)rootView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button)rootView.findViewById(R.id.bt_shijuan_note);
    }

    private void getToggleButtons(){
        errorToggle = (ToggleButton)rootView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton)rootView.findViewById(R.id.tg_shijuan_hidden);
    }

    /**
     * One listener instance serves every clickable view; it must run after findViews, or the view
     * fields are still null.
     */
    private void bindClickListeners(){
        ClickHandler ch = new ClickHandler();
        noteButton.setOnClickListener(ch);
        treeButton.setOnClickListener(ch);
        answerButton.setOnClickListener(ch);
        errorToggle.setOnClickListener(ch);
        hiddenToggle.setOnClickListener(ch);
        moreText.setOnClickListener(ch);
        feedbackText.setOnClickListener(ch);
        explainImage1.setOnClickListener(ch);
        explainImage2.setOnClickListener(ch);
        wrongDealText.setOnClickListener(ch);
    }

    /**
     * Needs rootView to be inflated first; each lookup reads from it.
     */
    private void findViews(){
        getCheckBoxs();
        getTextViews();
        getImageViews();
        getLayout();
        getButtons();
        getToggleButtons();
    }

    /**
     * Passes the new toggle state to setCollectFlag and hides the hidden toggle while this one is
     * checked, so at most one of the two toggles is offered at a time, as restoreCollectState also
     * arranges.
     */
    private void onErrorToggled(){
        boolean bChecked = errorToggle.isChecked();
        AppLog.info("class:2--modelId:" + questionIndex);
        setCollectFlag(model, bChecked, 2, questionIndex);
        if(bChecked) {
            hiddenToggle.setVisibility(View.GONE);
        }
        else{
            hiddenToggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With auto-next on and mode at most 2, an answer already stored in the model's Udata blocks a
     * second submit. Otherwise showAnswer stores the selection, and an exact match schedules
     * goToNext. Example: key "AC", boxes A and C checked gives "AC", which matches and advances.
     * Any other mode only reveals the answer.
     */
    private void submitAnswer(){
        if(app.isAutoNext() && mode <= 2){
            Udata myUdata = model.getuData();
            String strAnswer = myUdata.getAnswer();
            if(strAnswer != null) return;	//已回答
            showAnswer();
            // Nothing checked gives null; it is compared as an empty string, so an empty selection
            // never advances unless the key is empty.
            strAnswer = getSelectedAnswer();
            if(strAnswer == null){
                strAnswer = "";
            }
            if(model.getAnswer().equals(strAnswer)){	//正确
                goToNext();
            }
        }
        else{
            showAnswer();
        }
    }

    /**
     * markWrong reports whether the question was newly added; only then do the label and the count
     * from the model's Collect change.
     */
    private void updateWrongBankState(){
        boolean added = markWrong(model, 2, questionIndex);
        if(added){
            Collect modelCollect = model.getCollect();
            showToast("已加入错题库");
            wrongDealText.setText("移出错题库");
            wrongTimeText.setText("错误次数:" + modelCollect.getWrongNum());
        }
    }

    /**
     * Stores "" when nothing is checked, so a non-null stored answer marks the question as
     * attempted. Correctness is an exact match against the trimmed key, and the selection is
     * always built in A–F order, so the key has to list its letters in that order to count as
     * correct.
     */
    private void recordUserAnswer(String bana){
        bana = bana.trim();
        String strAnswer = getSelectedAnswer();	//获取用户回答
        if(strAnswer == null) {
            strAnswer = "";
        }

        model.getuData().setAnswer(strAnswer);
        if(strAnswer.equals(bana)) {
            model.getuData().setCorrect(true);
        }
        else {
            model.getuData().setCorrect(false);
        }
    }

    /**
     * A missing Collect is shown as zero errors with the add label; otherwise an isWrong of 0
     * selects the add label and any other value selects the remove label.
     */
    private void refreshWrongInfo(){
        Collect modelCollect = model.getCollect();
        if(modelCollect == null){
            wrongTimeText.setText("错误次数：0");
            wrongDealText.setText("加入错题库");
        }
        else{
            wrongTimeText.setText("错误次数：" + modelCollect.getWrongNum());
            if(modelCollect.getIsWrong() == 0){
                wrongDealText.setText("加入错题库");
            }
            else {
                wrongDealText.setText("移出错题库");
            }
        }
    }

    /**
     * Only the first note's content is shown.
     */
    private void showNote(){
        ArrayList<Note> noteList = model.getNoteList();
        if(noteList != null && noteList.size() != 0){
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(noteList.get(0).getContent());
        }
        updateVisibility(moreText);
    }

    private void showPictures(){
        loadImages(model.getPictures(), explainImage1, explainImage2);
    }

    /**
     * Clears both the checked state and any blue or red coloring left from a previously shown
     * answer.
     */
    private void resetOptions(){
        checkBoxA.setChecked(false);
        checkBoxB.setChecked(false);
        checkBoxC.setChecked(false);
        checkBoxD.setChecked(false);
        checkBoxE.setChecked(false);
        checkBoxF.setChecked(false);
        checkBoxA.setTextColor(Color.BLACK);
        checkBoxB.setTextColor(Color.BLACK);
        checkBoxC.setTextColor(Color.BLACK);
        checkBoxD.setTextColor(Color.BLACK);
        checkBoxE.setTextColor(Color.BLACK);
        checkBoxF.setTextColor(Color.BLACK);
    }

    /**
     * Rebuilds the user's letters from the boxes and compares them with the trimmed key. Only the
     * boxes named in the key are colored: blue on an exact match, red otherwise. Example: key "AB"
     * with only A checked gives "A", so A and B turn red; a wrongly checked C keeps its current
     * color.
     */
    private void colorOptions(String answer){
        answer = answer.trim();
        String strUserAnswer = "";
        if(checkBoxA.isChecked()) strUserAnswer += "A";
        if(checkBoxB.isChecked()) strUserAnswer += "B";
        if(checkBoxC.isChecked()) strUserAnswer += "C";
        if(checkBoxD.isChecked()) strUserAnswer += "D";
        if(checkBoxE.isChecked()) strUserAnswer += "E";
        if(checkBoxF.isChecked()) strUserAnswer += "F";
        if(answer.equals(strUserAnswer)){	//答对
            if(answer.contains("A")){
                checkBoxA.setTextColor(Color.BLUE);
            }
            if(answer.contains("B")){
                checkBoxB.setTextColor(Color.BLUE);
            }
            if(answer.contains("C")){
                checkBoxC.setTextColor(Color.BLUE);
            }
            if(answer.contains("D")){
                checkBoxD.setTextColor(Color.BLUE);
            }
            if(answer.contains("E")){
                checkBoxE.setTextColor(Color.BLUE);
            }
            if(answer.contains("F")){
                checkBoxF.setTextColor(Color.BLUE);
            }
        }
        else{	//答错
            if(answer.contains("A")){
                checkBoxA.setTextColor(Color.RED);
            }
            if(answer.contains("B")){
                checkBoxB.setTextColor(Color.RED);
            }
            if(answer.contains("C")){
                checkBoxC.setTextColor(Color.RED);
            }
            if(answer.contains("D")){
                checkBoxD.setTextColor(Color.RED);
            }
            if(answer.contains("E")){
                checkBoxE.setTextColor(Color.RED);
            }
            if(answer.contains("F")){
                checkBoxF.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Only checks boxes and never unchecks them, so callers rely on the boxes being cleared
     * beforehand; a null answer changes nothing.
     */
    private void checkOptions(String answer){
        if(answer == null) {
            return;
        }

        if(answer.contains("A")) {
            checkBoxA.setChecked(true);
        }
        if(answer.contains("B")) {
            checkBoxB.setChecked(true);
        }
        if(answer.contains("C")) {
            checkBoxC.setChecked(true);
        }
        if(answer.contains("D")) {
            checkBoxD.setChecked(true);
        }
        if(answer.contains("E")) {
            checkBoxE.setChecked(true);
        }
        if(answer.contains("F")){
            checkBoxF.setChecked(true);
        }
    }

    /**
     * The question string is split on "@": the first part is the text and the second part is an
     * image path appended to ServerUrls.publicUrl. Example: "text@img/q.png" gives two parts, so
     * the image is loaded. With a second "@" there are three parts, and no image is shown.
     */
    private void showQuestion(){
        String questionString = model.getQuestion().trim();
        AppLog.debug("in single fragment show single answer:" + questionIndex + "----" + model.getuData().getAnswer());
        String[] questionParts = questionString.split("@");
        questionText.setText(questionParts[0]);
        // A trailing "@" with nothing after it yields a single part because split drops trailing
        // empty strings; the length check also covers that.
        if(questionParts.length == 2 && !questionParts[1].equals("")){//有图片
            shitiImage.setVisibility(View.VISIBLE);	//显示
            String imageUrl = ServerUrls.publicUrl + questionParts[1];
            RequestCreator requestCreator = Picasso.with(getContext()).load(imageUrl);
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
            // image's memory at the cost of alpha.
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.placeholder(R.drawable.ic_default_adimage);
            requestCreator.into(shitiImage);
        }
        // && binds tighter than ||, so this reads as (not mode 4 and not mode 5) or no
        // randAdapter: the model's options are used everywhere except exam modes that have a
        // randAdapter.
        if(mode != 4 && mode != 5 || randAdapter == null){
            checkBoxA.setText("A." + model.getOptionA());
            checkBoxB.setText("B." + model.getOptionB());
            checkBoxC.setText("C." + model.getOptionC());
            // Options A to C are always shown; D, E and F are hidden when their text is null or
            // empty.
            if(model.getOptionD() != null && !model.getOptionD().equals("")){
                checkBoxD.setVisibility(View.VISIBLE);
                checkBoxD.setText("D." + model.getOptionD());
            }
            else checkBoxD.setVisibility(View.GONE);
            if(model.getOptionE() != null && !model.getOptionE().equals("")){
                checkBoxE.setVisibility(View.VISIBLE);
                checkBoxE.setText("E." + model.getOptionE());
            }
            else checkBoxE.setVisibility(View.GONE);
            if(model.getOptionF() != null && !model.getOptionF().equals("")){
                checkBoxF.setVisibility(View.VISIBLE);
                checkBoxF.setText("F." + model.getOptionF());
            } else
                checkBoxF.setVisibility(View.GONE);
        }
        else{	//随机模式
            checkBoxA.setText("A." + randAdapter.getstrA());
            checkBoxB.setText("B." + randAdapter.getstrB());
            checkBoxC.setText("C." + randAdapter.getstrC());
            if(randAdapter.getstrD() != null && !randAdapter.getstrD().equals("")){
                checkBoxD.setVisibility(View.VISIBLE);
                checkBoxD.setText("D." + randAdapter.getstrD());
            }
            else checkBoxD.setVisibility(View.GONE);
            if(randAdapter.getstrE() != null && !randAdapter.getstrE().equals("")){
                checkBoxE.setVisibility(View.VISIBLE);
                checkBoxE.setText("E." + randAdapter.getstrE());
            }
            else checkBoxE.setVisibility(View.GONE);
            if(randAdapter.getstrF() != null && !randAdapter.getstrF().equals("")){
                checkBoxF.setVisibility(View.VISIBLE);
                checkBoxF.setText("F." + randAdapter.getstrF());
            }
            else checkBoxF.setVisibility(View.GONE);
        }

        // Mode decides what the page shows on entry: recite reveals the answer at once, exam only
        // relabels and hides controls, review replays userData, and normal mode replays any answer
        // already stored in the model.
        if(mode == 3){	//背题模式
            showAnswer();
            answerButton.setVisibility(View.GONE);
        }
        else if(mode == 4){	//考试模式
            answerButton.setText("交卷");
            noteButton.setVisibility(View.GONE);	//不显示笔记按钮
            errorToggle.setVisibility(View.GONE);
            hiddenToggle.setVisibility(View.GONE);
        }
        else if(mode == 5){	//考试回顾模式
            answerButton.setVisibility(View.GONE);
            // In review mode, the userData passed through setCurrentUdata is used, not the model's
            // uData.
            if(userData == null || userData.getAnswer() == null){    //如果没有回答
                // With no review answer, the answer is revealed against the current boxes, which
                // also stores that selection into the model's Udata.
                showAnswer();
            }
            else{
                String userAnswer = userData.getAnswer();
                showAnswerWithUserAnswer(userAnswer);
            }
        }
        else{	//普通模式
            // Returning to an answered question redraws the earlier result through
            // showAnswerWithUserAnswer, which neither re-stores the answer nor touches the wrong
            // bank.
            Udata mydata = model.getuData();
            String strAnswer = mydata.getAnswer();
            if(strAnswer == null) {
                resetOptions();
            }
            else {
                showAnswerWithUserAnswer(strAnswer);
            }
        }

        // Runs after the mode setup; it can only hide a toggle, so toggles already hidden for exam
        // mode stay hidden.
        restoreCollectState();
    }

    /**
     * A collected flag takes precedence over a hidden flag. This only sets toggles checked and
     * hides the other one; it never unchecks or reveals anything.
     */
    private void restoreCollectState(){
        Collect modelCollect = model.getCollect();
        if(modelCollect == null){
            return;
        }

        if(modelCollect.getIsCollect() == 1){	//被收藏
            errorToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        }
        else if(modelCollect.getM_nIsHidden() == 1){	//被隐藏
            hiddenToggle.setChecked(true);
            errorToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors onErrorToggled for the hidden flag and then reports the new state to the activity,
     * which must implement PubUi or the cast throws.
     */
    private void toggleHidden(){
        boolean bChecked = hiddenToggle.isChecked();
        setHiddenFlag(model, bChecked, 2, questionIndex);
        if(bChecked) {
            errorToggle.setVisibility(View.GONE);
        }
        else {
            errorToggle.setVisibility(View.VISIBLE);
        }
        PubUi pui = (PubUi)getActivity();
        pui.onSaveResult(bChecked);
    }

    /**
     * Message 257 with the activity as obj is posted to pubUi after the delay set in the app's
     * seconds. onStop removes all 257 messages, which cancels a pending advance.
     */
    public void goToNext(){
        // The configured seconds are converted to milliseconds for the delay, for example 2
        // becomes 2000.
        AppLog.info("in multi fragment tonext");
        Message msg = new Message();
        msg.what = 257;
        msg.obj = getActivity();
        AppLog.info("system 延时：" + app.getAutoNextSeconds());
        pubUi.sendMessageDelayed(msg, app.getAutoNextSeconds() * 1000);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Clears the loading flag that onCreateView sets.
        if(loading) {
            loading = false;
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(pubUi != null){
            pubUi.removeMessages(257);
        }
    }
    @Override
    public void onDestroy() {
        // Drops the view references, the app and the model; any later call that touches them
        // throws a NullPointerException. randAdapter and userData are kept.
        super.onDestroy();
        rootView = null;
        checkBoxA = null;
        checkBoxB = null;
        checkBoxC = null;
        checkBoxD = null;
        checkBoxE = null;
        checkBoxF = null;
        questionText = null;
        answerText = null;
        answerLayout = null;
        explainText = null;
        explainImage1 = null;
        explainImage2 = null;
        feedbackText = null;
        wrongTimeText = null;
        wrongDealText = null;
        moreText = null;
        noteText = null;
        errorToggle = null;
        hiddenToggle = null;
        answerButton = null;
        treeButton = null;
        noteButton = null;
        shitiImage = null;
        app = null;
        model = null;
    }
    @Override
    public Udata getCurrentUdata(){
        Udata mUdata = new Udata();
        mUdata.setClassify(2);
        mUdata.setNum(questionIndex);
        String strAnswer = getSelectedAnswer();
        if(strAnswer != null){
            mUdata.setAnswer(strAnswer);
            String tempAnswer;
            if((mode == 4 || mode == 5) && randAdapter != null){
                tempAnswer = randAdapter.getstrAnswer().trim();
            }
            else{
                tempAnswer = model.getAnswer().trim();
            }
            if(strAnswer.equals(tempAnswer)){//答对
                mUdata.setCorrect(true);
            }
        }

        return mUdata;
    }
    @Override
    public void onItemSelected(int position){
        // -1 is mapped to the first question; any other position is stored as given.
        if(position == -1){
            questionIndex = 1;
        }
        else{
            questionIndex = position;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // Only a result for request 3001 that returns RESULT_OK redraws the note; any other result
        // is ignored.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK){
            showNote();
        }
    }

    /**
     * Sets the remove label no matter what markWrongIfNew did, and unlike updateWrongBankState it
     * leaves the error count unchanged.
     */
    public void addToWrongBank(){
        markWrongIfNew(model, 2, questionIndex);
        showToast("已加入错题库");
        wrongDealText.setText("移出错题库");
    }

    /**
     * The label changes only when clearWrongFlag reports success.
     */
    public void removeFromWrongBank(){
        if(clearWrongFlag(model)){	//移除成功
            showToast("已移出错题库");
            wrongDealText.setText("加入错题库");
        }
    }

    /**
     * colorOptions runs before recordUserAnswer; both read the live checkbox state, so the boxes
     * must still hold the user's choice. Empty explanations leave the old explanation text in
     * place. The wrong bank is updated automatically only when the app setting is on and the mode
     * is not recite.
     */
    public void showAnswer(){
        answerLayout.setVisibility(View.VISIBLE);
        String strAnswer;
        if((mode == 4 || mode == 5) && randAdapter != null) {	//模拟考试
            strAnswer = randAdapter.getstrAnswer();
        }
        else{
            strAnswer = model.getAnswer();
        }
        answerText.setText("答案：" + strAnswer);
        String explain = model.getExplain();
        if(explain != null && !explain.equals("")){
            explainText.setText("解析：" + explain);
        }
        colorOptions(strAnswer);
        recordUserAnswer(strAnswer);
        showPictures();
        showNote();
        refreshWrongInfo();
        if(app.isAutoAddWrong()){
            if(mode != 3){	//非背题模式
                updateWrongBankState();	//自动添加到错题库
            }
        }
    }

    /**
     * Checks the replayed letters first so that colorOptions compares them with the key; it stores
     * nothing and does not update the wrong bank.
     */
    public void showAnswerWithUserAnswer(String userAnswer){
        answerLayout.setVisibility(View.VISIBLE);
        String strAnswer;
        if((mode == 4 || mode == 5) && randAdapter != null) {	//模拟考试
            strAnswer = randAdapter.getstrAnswer();
        }
        else{
            strAnswer = model.getAnswer();
        }
        answerText.setText("答案：" + strAnswer);
        String explain = model.getExplain();
        if(explain != null && !explain.equals("")){
            explainText.setText("解析：" + explain);
        }
        checkOptions(userAnswer);
        colorOptions(strAnswer);
        showPictures();
        showNote();
        refreshWrongInfo();
    }

    /**
     * Returns null rather than "" when no box is checked, which callers use to tell no selection
     * apart from an answer. Letters come out in A–F order: checking E and B gives "BE".
     */
    public String getSelectedAnswer(){
        String strAnswer = null;
        if(checkBoxA.isChecked()) {
            if(strAnswer == null) strAnswer = "";
            strAnswer += "A";
        }
        if(checkBoxB.isChecked()) {
            if(strAnswer == null) strAnswer = "";
            strAnswer += "B";
        }
        if(checkBoxC.isChecked()) {
            if(strAnswer == null) strAnswer = "";
            strAnswer += "C";
        }
        if(checkBoxD.isChecked()) {
            if(strAnswer == null) strAnswer = "";
            strAnswer += "D";
        }
        if(checkBoxE.isChecked()) {
            if(strAnswer == null) strAnswer = "";
            strAnswer += "E";
        }
        if(checkBoxF.isChecked()){
            if(strAnswer == null) strAnswer = "";
            strAnswer += "F";
        }
        return strAnswer;
    }
    /**
     * Must be set before onCreateView, since showQuestion chooses option texts from it during view
     * creation.
     */
    public void setRandAdapter(Randadapter rand){
        randAdapter = rand;
    }
    @Override
    public void onItemChanged(int nMode){
        mode = nMode;
    }
    @Override
    public void setCurrentUdata(Udata uData){
        userData = uData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_multi, container, false);
        loading = true;
        findViews();
        loadModel();
        showQuestion();
        bindClickListeners();
        AppLog.info("in mf onCreateView");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dispatches every click by view id; ids not listed are ignored.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.bt_shijuan_note:
                    openNote(model, questionIndex, 2);
                    break;
                case R.id.bt_shijuan_tree:
                    PubUi pubUi = (PubUi)getActivity();
                    pubUi.onDataReady();
                    break;
                case R.id.bt_shijuan_answer:
                    // In exam mode the answer button, relabeled in showQuestion, hands control to
                    // the host's onPrepare instead of revealing the answer.
                    if(mode != 4){
                        submitAnswer();
                    }
                    else{
                        ((PubUi)getActivity()).onPrepare();
                    }
                    break;
                case R.id.tb_shijuan_error:
                    onErrorToggled();
                    break;
                case R.id.tg_shijuan_hidden:
                    toggleHidden();
                    break;
                case R.id.tv_mfg_more:
                    openNetNote(questionIndex,2);
                    break;
                case R.id.tv_mfg_feedback:
                    // Without a network the login screen opens instead; otherwise feedback
                    // receives the classify value 2 and this question's number.
                    if(!isNetworkAvailable()){
                        startActivityTo(LoginActivity.class);
                    }
                    else{
                        Bundle bundleA = new Bundle();
                        bundleA.putInt("classify", 2);
                        bundleA.putInt("num", questionIndex);
                        startActivityWithBundle(FeedBackActivity.class, bundleA);
                    }
                    break;
                case R.id.iv_mfg_explain1:
                    browsePictures(model, 0);
                    break;
                case R.id.iv_mfg_explain2:
                    browsePictures(model, 1);
                    break;
                case R.id.tv_mfg_wrongdeal:
                    // A non-null Collect with a non-zero isWrong means the question is in the
                    // bank, so the click removes it; any other state adds it, matching the labels
                    // chosen in refreshWrongInfo.
                    Collect modelCollect = model.getCollect();
                    if(modelCollect != null && modelCollect.getIsWrong() != 0){
                        removeFromWrongBank();
                    }
                    else{
                        addToWrongBank();
                    }

                    break;

            }
        }
    }
}
