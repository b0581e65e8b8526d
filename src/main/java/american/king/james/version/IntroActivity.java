package american.king.james.version;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher. The first start shows the intro slides, whose steps ask for the permissions;
 * later starts, and starts after the slides' "never" opt-out, go straight to the home screen.
 */
public class IntroActivity extends BaseActivity {

    private static final int SLIDES = 6;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen counts every run it is opened from here, so a count above 0 means the
        // slides were shown before.
        if (appUtils.getPreferences(this).getInt("numRun", 0) > 0
                || appUtils.getPreferences(this).getBoolean("neverPermissions", false)) {
            goOn();
            return;
        }
        setContentView(R.layout.intro);
        ViewPager pager = findViewById(R.id.introPager);
        // This constructor keeps the setUserVisibleHint calls, where the slides run their steps.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntroSliderFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        findViewById(R.id.introNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOn();
            }
        });
    }

    private void goOn() {
        appUtils.setAppActive(this, true);
        Intent intent = new Intent(this, MinistryCongregation.class);
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        finish();
    }
}
