/*
 * Full-screen dialog that shows one student's photo through Picasso, with a default avatar as
 * placeholder while the image loads.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

public class PhotoDialog extends FullScreenDialog {

    @BindView(R.id.iv_photo)
    ImageView ivPhoto;


    public PhotoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);
        ButterKnife.bind(this);
    }


    /**
     * ivPhoto is bound in onCreate, so call this after the dialog has been shown. With no face
     * image, the photo is read from a local file named after the student number: number 1001 gives
     * Constant.PHOTOPATH + "1001.jpg". Otherwise the face image string is handed to Picasso as the
     * source to load.
     */
    public void setPhoto(Student s) {
        if (StringUtils.isEmpty(s.getFaceImage())) {
            Picasso.get()
                    .load(new File(Constant.PHOTOPATH + s.getStuNum() + ".jpg"))
                    .placeholder(R.mipmap.df_touxiang)
                    .into(ivPhoto);
        } else {
            Picasso.get()
                    .load(s.getFaceImage())
                    .placeholder(R.mipmap.df_touxiang)
                    .into(ivPhoto);
        }
    }
}
