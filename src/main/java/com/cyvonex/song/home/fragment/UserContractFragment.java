/*
 * Displays the user contract. The raw resource is read into a string, rendered as HTML into a text
 * view, and the back icon pops this fragment through the HomeActivity saved in onAttach.
 */
package com.cyvonex.song.home.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseFragment;
import com.cyvonex.song.home.activity.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserContractFragment extends BaseFragment {
    private HomeActivity context;
    private ImageView backImg;
    private TextView contractText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_contract, container, false);

        backImg = (ImageView)root.findViewById(R.id.iv_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.popFragment();
            }
        });
        contractText = (TextView)root.findViewById(R.id.tv_user_contract_content);
        // The contract is read and parsed on the calling thread while the view is being built.
        contractText.setText(getAgreement(readContract()));

        return root;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for the back icon's click handler, which needs popFragment from HomeActivity.
        context = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies the resource one byte at a time into memory, then decodes it with the platform
     * default charset through toString. On an IOException the stack trace is printed and the bytes
     * read so far are returned, so the text may be empty or partial.
     */
    private String readContract(){
        InputStream inputStream = getResources().openRawResource(R.raw.contract);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try{
            int i = inputStream.read();
            while (i != -1){
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Chooses the Html.fromHtml overload by API level. Android N and later pass
     * FROM_HTML_MODE_LEGACY, and older versions use the single-argument form.
     */
    public Spanned getAgreement(String agreement){
        Spanned spanned;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            spanned = Html.fromHtml(agreement, Html.FROM_HTML_MODE_LEGACY);
        }else {
            spanned = Html.fromHtml(agreement);
        }
        return spanned;
    }
}
