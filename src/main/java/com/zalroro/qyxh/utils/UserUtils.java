/*
 * Loads a chat member's avatar into an ImageView with Picasso. The signed-in user's own avatar
 * comes from QY_Application; any other member's comes from IMAGE_PATH plus the member's expression
 * value. Both fall back to the default avatar if loading fails, and a null member shows the
 * default avatar directly.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.widget.ImageView;

import com.zalroro.common.util.StringUtils;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.entity.MorechatinfoBean;
import com.squareup.picasso.Picasso;

public class UserUtils {

    public static void setUserAvatar(final Context ctx, MorechatinfoBean userinfo, final ImageView imageView) {
        if(userinfo!=null) {
            if (StringUtils.isEqualsIgnoreCase(userinfo.bbsuserid, QY_Application.getInstance().getUserName())) {
                Picasso.with(ctx).load(QY_Application.getInstance().getAvatar()).error(R.drawable.contact_default_avatar).into(imageView);
            } else {
                Picasso.with(ctx).load(UrlConstants.IMAGE_PATH+userinfo.expression).error(R.drawable.contact_default_avatar).into(imageView);
            }
        }else{
            Picasso.with(ctx).load(R.drawable.contact_default_avatar).into(imageView);
        }
    }

}
