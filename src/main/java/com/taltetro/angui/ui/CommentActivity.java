package com.taltetro.angui.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

/**
 * One comment message of the messages centre (extra "comment"): who commented on which article of
 * the user, or replied to which comment of the user, with what and when.
 */
public class CommentActivity extends BaseUi {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = findViewById(R.id.tb_activity_comment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("评论");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Comment comment = (Comment) getIntent().getSerializableExtra("comment");
        ImageView header = findViewById(R.id.iv_activity_comment_header);
        if (!TextUtils.isEmpty(comment.getUserPortrait())) {
            Picasso.with(this).load(ServerUrls.fileDownloadUrl + comment.getUserPortrait())
                    .config(Bitmap.Config.RGB_565).into(header);
        }
        ((TextView) findViewById(R.id.tv_activity_comment_name)).setText(comment.getUserName());
        ((TextView) findViewById(R.id.tv_activity_comment_date)).setText(comment.getDate());
        // types 1 and 3 comment on an article, the others reply to a comment (as CommentAdapter)
        String about;
        if (comment.getType() == 1 || comment.getType() == 3) {
            about = "评论了我的:" + comment.getArticleTitle();
        } else {
            about = "回复我的:" + comment.getTcContent();
        }
        ((TextView) findViewById(R.id.tv_activity_comment_title)).setText(about);
        ((TextView) findViewById(R.id.tv_activity_comment_content)).setText(comment.getContent());
    }
}
