/*
 * Runs the sign-up screen: it binds the form views, then attaches click handlers that either open
 * a selection dialog, check the form, or move to another screen. Two dialogs built from the same
 * checkbox layout write the ticked options as a comma-joined string into both a label and the
 * stGender or stLooking field. The Next handler later checks those fields and sends them on. When
 * every check passes, the trimmed text and the two strings go as Intent extras to
 * AddProfileActivity; the login link and the back press leave for other screens and finish this
 * one.
 */
package com.brimebex.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;

public class RegisterActivity extends BaseActivity {
    LinearLayout lvLookingSomeone,lvIAm,lvLogin;
    EditText edName,edEmail,edPassword;
    TextView tvNext,tvLookingFor,tvGender;
    /**
     * Both start empty and stay empty until a dialog's OK is tapped with at least one box ticked.
     * The Next handler treats empty as not chosen, and Clear All resets them to empty.
     */
    String stGender = "" , stLooking = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come after setContentView, since findViewById searches the inflated layout.
        // setClickEvent must come after binding, because it calls setOnClickListener on the fields
        // init fills; in any other order those fields are still null.
        init();
        setClickEvent();
    }

    //binding view
    private void init()
    {
        lvLookingSomeone = findViewById(R.id.linear_Register_lookingSomeone);
        lvIAm = findViewById(R.id.linear_Register_IAm);
        lvLogin = findViewById(R.id.tv_Register_Login);
        tvNext = findViewById(R.id.tv_Register_Next);
        tvGender = findViewById(R.id.tv_Register_IAm);
        tvLookingFor = findViewById(R.id.tv_Register_LookingFor);
        edName = findViewById(R.id.ed_Register_Name);
        edEmail = findViewById(R.id.ed_Register_Email);
        edPassword = findViewById(R.id.ed_Register_Password);
    }

    //click operation
    private void setClickEvent()
    {
        //click on next button
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failure shows a toast. Emptiness is
                // tested on the trimmed text, as the values sent below are trimmed.
                if(edName.getText().toString().trim().equalsIgnoreCase(""))
                {
                    Toast.makeText(RegisterActivity.this, "Please enter nickname", Toast.LENGTH_SHORT).show();
                }
                else if(edEmail.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(RegisterActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                }
                else if(!AppGlobal.checkEmail(edEmail.getText().toString()))
                {
                    Toast.makeText(RegisterActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                }
                else if(edPassword.getText().toString().trim().equalsIgnoreCase(""))
                {
                    Toast.makeText(RegisterActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                }
                else if(stGender.equalsIgnoreCase(""))
                {
                    Toast.makeText(RegisterActivity.this, "Please select gender", Toast.LENGTH_SHORT).show();
                }
                else if(stLooking.equalsIgnoreCase(""))
                {
                    Toast.makeText(RegisterActivity.this, "Please looking for someone", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Reached only when all six checks pass. The extras are put under fixed string
                    // keys, which the receiving screen has to read with the same spelling. gender
                    // and lookingFor may hold several comma-separated options, such as
                    // "Male,Queer".
                    Intent iProfile = new Intent(RegisterActivity.this,AddProfileActivity.class);
                    iProfile.putExtra("name",edName.getText().toString().trim());
                    iProfile.putExtra("email",edEmail.getText().toString().trim());
                    iProfile.putExtra("password",edPassword.getText().toString().trim());
                    iProfile.putExtra("gender",stGender);
                    iProfile.putExtra("lookingFor",stLooking);
                    startActivity(iProfile);
                }
            }
        });
        // Each tap builds a new dialog, so its boxes start as the layout defines them rather than
        // showing the last confirmed choice.
        lvLookingSomeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogLookingSomeone();
            }
        });
        lvIAm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogGender();
            }
        });
        lvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen and finishes this one, so backing out of login does not
                // come back to this instance.
                Intent iLogin = new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(iLogin);
                finish();
            }
        });
    }
//back press operation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling runs, HomeActivity is started and this screen is finished,
        // so back leads to the home screen.
        Intent iHome = new Intent(RegisterActivity.this, HomeActivity.class);
        startActivity(iHome);
        finish();
    }

    //dialog for who you want to looking for
    private void openDialogLookingSomeone()
    {
        //open dialog
        final Dialog dialog = new Dialog(RegisterActivity.this);
        // requestFeature has to run before setContentView below, because Android throws if a
        // window feature is requested after content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This full-screen size is replaced by the attributes applied further down, which end as
        // full width, height wrapped to the content, and centred.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being cancelable, the dialog can be closed by back or an outside touch. Only the OK and
        // Clear All handlers write stLooking, so cancelling keeps the previous value.
        dialog.setCancelable(true);

        //set into window
        View vi = getLayoutInflater().inflate(R.layout.dialog_looking_someone, null, false);
        dialog.setContentView(vi);
        //set dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the window's other settings, so only width,
        // height and gravity change when they are set back.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
        // The OK handler reads these ten boxes in this fixed order. The order of the joined string
        // follows it, not the order in which boxes were ticked.
        final CheckBox chkMale = dialog.findViewById(R.id.checkbox_DialogLooking_Male);
        final CheckBox chkFeMale = dialog.findViewById(R.id.checkbox_DialogLooking_FeMale);
        final CheckBox chkBisexual = dialog.findViewById(R.id.checkbox_DialogLooking_BiSexual);
        final CheckBox chkTransgender = dialog.findViewById(R.id.checkbox_DialogLooking_Transgender);
        final CheckBox chkNonBinary = dialog.findViewById(R.id.checkbox_DialogLooking_NonBinary);
        final CheckBox chkPangender = dialog.findViewById(R.id.checkbox_DialogLooking_Pangender);
        final CheckBox chkBigender = dialog.findViewById(R.id.checkbox_DialogLooking_bigender);
        final CheckBox chkQueer = dialog.findViewById(R.id.checkbox_DialogLooking_queer);
        final CheckBox chkInterSex = dialog.findViewById(R.id.checkbox_DialogLooking_Intersex);
        final CheckBox chkOther = dialog.findViewById(R.id.checkbox_DialogLooking_Other);
        TextView tvYes = dialog.findViewById(R.id.tv_DialogLookingSomeone_OK);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ticked box appends its label plus a comma; for example, Male and Queer
                // ticked give "Male,Queer," before trimming.
                String stTemp = "";
                if(chkMale.isChecked())
                    stTemp = stTemp +"Male," ;
                if(chkFeMale.isChecked())
                    stTemp = stTemp +"Female," ;
                if(chkBisexual.isChecked())
                    stTemp = stTemp +"Bisexual," ;
                if(chkTransgender.isChecked())
                    stTemp = stTemp +"Transgender," ;
                if(chkNonBinary.isChecked())
                    stTemp = stTemp +"NonBinary," ;
                if(chkPangender.isChecked())
                    stTemp = stTemp +"Pangender," ;
                if(chkBigender.isChecked())
                    stTemp = stTemp +"Bigender," ;
                if(chkQueer.isChecked())
                    stTemp = stTemp +"Queer," ;
                if(chkInterSex.isChecked())
                    stTemp = stTemp +"Intersex," ;
                if(chkOther.isChecked())
                    stTemp = stTemp +"Other," ;
                // Drops the trailing comma only when something was appended, so "Male,Queer,"
                // becomes "Male,Queer". With no ticks the string stays "", which makes the Next
                // check ask again; substring on "" would throw, since length()-1 is -1.
                if(!stTemp.equalsIgnoreCase(""))
                    stTemp = stTemp.substring(0,stTemp.length()-1);
                // Label and field get the same string, so what the user sees is what Next sends.
                tvLookingFor.setText(stTemp);
                stLooking = stTemp;
                dialog.dismiss();
            }
        });
        // Clear All empties both the label and stLooking and closes the dialog, leaving the
        // looking-for choice unset until OK is used again.
        final TextView tvClear = dialog.findViewById(R.id.tv_DialogLookingSomeone_ClearAll);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkMale.setChecked(false);
                chkFeMale.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkPangender.setChecked(false);
                chkBigender.setChecked(false);
                chkQueer.setChecked(false);
                chkInterSex.setChecked(false);
                chkOther.setChecked(false);
                tvLookingFor.setText("");
                stLooking = "";
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //dialog for gender
    private void openDialogGender()
    {
        //open dialog
        final Dialog dialog = new Dialog(RegisterActivity.this);
        // Same window setup as the looking-for dialog; requestFeature again comes before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        //set into window
        View vi = getLayoutInflater().inflate(R.layout.dialog_looking_someone, null, false);
        // Reuses the looking-for layout, so the gender dialog offers the same ten boxes and IDs,
        // and more than one box may be ticked.
        dialog.setContentView(vi);
        //set dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
        TextView tvTitle = dialog.findViewById(R.id.tv_DialogLookingSomeone_Title);
        // Only the title differs from the looking-for dialog, and it is set here after inflation.
        tvTitle.setText("I am :");
        final CheckBox chkMale = dialog.findViewById(R.id.checkbox_DialogLooking_Male);
        final CheckBox chkFeMale = dialog.findViewById(R.id.checkbox_DialogLooking_FeMale);
        final CheckBox chkBisexual = dialog.findViewById(R.id.checkbox_DialogLooking_BiSexual);
        final CheckBox chkTransgender = dialog.findViewById(R.id.checkbox_DialogLooking_Transgender);
        final CheckBox chkNonBinary = dialog.findViewById(R.id.checkbox_DialogLooking_NonBinary);
        final CheckBox chkPangender = dialog.findViewById(R.id.checkbox_DialogLooking_Pangender);
        final CheckBox chkBigender = dialog.findViewById(R.id.checkbox_DialogLooking_bigender);
        final CheckBox chkQueer = dialog.findViewById(R.id.checkbox_DialogLooking_queer);
        final CheckBox chkInterSex = dialog.findViewById(R.id.checkbox_DialogLooking_Intersex);
        final CheckBox chkOther = dialog.findViewById(R.id.checkbox_DialogLooking_Other);
        TextView tvYes = dialog.findViewById(R.id.tv_DialogLookingSomeone_OK);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the string the same way as the looking-for OK handler; for example,
                // Female alone gives "Female," and then "Female".
                String stTemp = "";
                if(chkMale.isChecked())
                    stTemp = stTemp +"Male," ;
                if(chkFeMale.isChecked())
                    stTemp = stTemp +"Female," ;
                if(chkBisexual.isChecked())
                    stTemp = stTemp +"Bisexual," ;
                if(chkTransgender.isChecked())
                    stTemp = stTemp +"Transgender," ;
                if(chkNonBinary.isChecked())
                    stTemp = stTemp +"NonBinary," ;
                if(chkPangender.isChecked())
                    stTemp = stTemp +"Pangender," ;
                if(chkBigender.isChecked())
                    stTemp = stTemp +"Bigender," ;
                if(chkQueer.isChecked())
                    stTemp = stTemp +"Queer," ;
                if(chkInterSex.isChecked())
                    stTemp = stTemp +"Intersex," ;
                if(chkOther.isChecked())
                    stTemp = stTemp +"Other," ;
                if(!stTemp.equalsIgnoreCase(""))
                    stTemp = stTemp.substring(0,stTemp.length()-1);
                tvGender.setText(stTemp);
                // This is the value the Next handler tests and sends as the gender extra.
                stGender = stTemp;
                dialog.dismiss();
                dialog.dismiss();
            }
        });
        final TextView tvClear = dialog.findViewById(R.id.tv_DialogLookingSomeone_ClearAll);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkMale.setChecked(false);
                chkFeMale.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkPangender.setChecked(false);
                chkBigender.setChecked(false);
                chkQueer.setChecked(false);
                chkInterSex.setChecked(false);
                chkOther.setChecked(false);
                tvGender.setText("");
                // Clearing resets stGender to empty, so Next reports that a gender must be
                // selected.
                stGender = "";
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
