package org.calribex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.calribex.mobile.data.IptvChannel;
import org.calribex.mobile.data.IptvChannelXmlParser;
import org.calribex.mobile.data.Rating;
import org.calribex.mobile.data.RatingsXmlParser;
import org.calribex.mobile.gui.Parental_ChannelRowLayout;
import org.calribex.mobile.gui.Parental_RatingRowLayout;

/**
 * Parental control settings, opened from the menu: turns parental control on (with a new PIN) or
 * off, changes the PIN, and locks channels and sets the VOD rating limit (rows of
 * Parental_ChannelRowLayout and Parental_RatingRowLayout), saved with the PIN. Everything goes to
 * the portal's parental page through ParentalUtils, off the main thread.
 */
public class ParentalFragment extends Fragment {

    private TextView statusView;
    private Button toggleButton;
    private LinearLayout channelRows;
    private LinearLayout ratingRows;
    private ProgressDialog progressDialog;

    private boolean enabled;
    private ArrayList<IptvChannel> channels = new ArrayList<IptvChannel>();
    private ArrayList<Parental_RatingRowLayout> ratingRowList = new ArrayList<Parental_RatingRowLayout>();
    // The rating limit as loaded; 0 when none is set.
    private int loadedLevel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parental, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = getActivity().findViewById(R.id.title);
        if (title != null) {
            title.setText(getString(R.string.mobile_menu_parental));
            title.setVisibility(View.VISIBLE);
        }

        statusView = (TextView) view.findViewById(R.id.parental_status);
        toggleButton = (Button) view.findViewById(R.id.parental_toggle);
        channelRows = (LinearLayout) view.findViewById(R.id.parental_channels);
        ratingRows = (LinearLayout) view.findViewById(R.id.parental_ratings);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setCancelable(false);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) {
                    askPin(getString(R.string.parental_title), new PinListener() {
                        @Override
                        public void onPin(final String pin) {
                            runCall(new Call() {
                                @Override
                                public boolean run() {
                                    return ParentalUtils.disable(pin, Global.getProvider(), Global.getUser().getServerUsername(),
                                            Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                }
                            });
                        }
                    });
                } else {
                    askPin(getString(R.string.mobile_parental_new_pin), new PinListener() {
                        @Override
                        public void onPin(final String pin) {
                            runCall(new Call() {
                                @Override
                                public boolean run() {
                                    return ParentalUtils.enable(pin, Global.getProvider(), Global.getUser().getServerUsername(),
                                            Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                }
                            });
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.parental_change_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPin(getString(R.string.mobile_parental_old_pin), new PinListener() {
                    @Override
                    public void onPin(final String oldPin) {
                        askPin(getString(R.string.mobile_parental_new_pin), new PinListener() {
                            @Override
                            public void onPin(final String newPin) {
                                runCall(new Call() {
                                    @Override
                                    public boolean run() {
                                        return ParentalUtils.setPassword(oldPin, newPin, Global.getProvider(), Global.getUser().getServerUsername(),
                                                Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        view.findViewById(R.id.parental_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPin(getString(R.string.parental_title), new PinListener() {
                    @Override
                    public void onPin(final String pin) {
                        final String lock = channelIds(true);
                        final String unlock = channelIds(false);
                        final int level = selectedLevel();
                        runCall(new Call() {
                            @Override
                            public boolean run() {
                                boolean ok = ParentalUtils.lockUnlockChannels(pin, lock, unlock, Global.getProvider(), Global.getUser().getServerUsername(),
                                        Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                if (ok && level != loadedLevel) {
                                    ok = ParentalUtils.setParentalRating(pin, level, Global.getProvider(), Global.getUser().getServerUsername(),
                                            Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                }
                                return ok;
                            }
                        });
                    }
                });
            }
        });

        load();
    }

    /**
     * Reads the status, the channels with their locks and the ratings from the portal and shows
     * them.
     */
    private void load() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean status = false;
                ArrayList<IptvChannel> channelList = null;
                ArrayList<Rating> ratingList = null;
                String provider = Global.getProvider();
                String user = Global.getUser().getServerUsername();
                String password = Global.getUser().getServerPassword();
                try {
                    status = ParentalUtils.getStatus(null, provider, user, password, Global.deviceType, Global.deviceId);
                } catch (Exception e) {
                    // Shown as off.
                }
                try {
                    String xml = ParentalUtils.getChannelXml(provider, user, password, Global.deviceType, Global.deviceId);
                    if (xml != null) {
                        channelList = IptvChannelXmlParser.parse(toStream(xml));
                    }
                } catch (Exception e) {
                    // No channel rows.
                }
                try {
                    String xml = ParentalUtils.getRatingsXml(provider, user, password, Global.deviceType, Global.deviceId);
                    Activity activity = getActivity();
                    if (xml != null && activity != null) {
                        ratingList = RatingsXmlParser.parse(activity, toStream(xml));
                    }
                } catch (Exception e) {
                    // No rating rows.
                }

                final boolean enabledNow = status;
                final ArrayList<IptvChannel> channelsNow = channelList;
                final ArrayList<Rating> ratingsNow = ratingList;
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        show(enabledNow, channelsNow, ratingsNow);
                    }
                });
            }
        }).start();
    }

    private void show(boolean enabledNow, ArrayList<IptvChannel> channelList, ArrayList<Rating> ratingList) {
        enabled = enabledNow;
        statusView.setText(enabled ? R.string.mobile_parental_on : R.string.mobile_parental_off);
        toggleButton.setText(enabled ? R.string.mobile_parental_turn_off : R.string.mobile_parental_turn_on);

        channels.clear();
        channelRows.removeAllViews();
        if (channelList != null) {
            channels.addAll(channelList);
            for (IptvChannel channel : channels) {
                channelRows.addView(new Parental_ChannelRowLayout(getContext(), channel));
            }
        }

        ratingRowList.clear();
        ratingRows.removeAllViews();
        loadedLevel = 0;
        if (ratingList != null) {
            // The limit is the lowest rating set; it and every rating above it are locked.
            for (Rating rating : ratingList) {
                if (rating.isSet() && (loadedLevel == 0 || rating.getLevel() < loadedLevel)) {
                    loadedLevel = rating.getLevel();
                }
            }
            for (Rating rating : ratingList) {
                final Parental_RatingRowLayout row = new Parental_RatingRowLayout(getContext(), rating);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectLevel(row.getRating().getLevel());
                    }
                });
                ratingRowList.add(row);
                ratingRows.addView(row);
            }
            selectLevel(loadedLevel);
        }
    }

    private void selectLevel(int level) {
        for (Parental_RatingRowLayout row : ratingRowList) {
            row.setChecked(level != 0 && row.getRating().getLevel() >= level);
        }
    }

    private int selectedLevel() {
        int level = 0;
        for (Parental_RatingRowLayout row : ratingRowList) {
            if (row.isChecked() && (level == 0 || row.getRating().getLevel() < level)) {
                level = row.getRating().getLevel();
            }
        }
        return level;
    }

    /**
     * Comma-separated ids of the locked (or unlocked) channels.
     */
    private String channelIds(boolean locked) {
        StringBuilder ids = new StringBuilder();
        for (IptvChannel channel : channels) {
            if (channel.isLocked() == locked) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(channel.getId());
            }
        }
        return ids.toString();
    }

    private static InputStream toStream(String text) throws java.io.UnsupportedEncodingException {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    private interface PinListener {
        void onPin(String pin);
    }

    private interface Call {
        boolean run();
    }

    /**
     * Asks for a PIN; an empty one is refused with a message.
     */
    private void askPin(CharSequence title, final PinListener listener) {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_parental, null);
        final EditText pinField = (EditText) dialogView.findViewById(R.id.enterPassword);
        pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.parental_entercode_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = pinField.getText().toString().trim();
                        if (pin.isEmpty()) {
                            Toast.makeText(getContext(), getString(R.string.parental_code_empty), Toast.LENGTH_LONG).show();
                        } else {
                            listener.onPin(pin);
                        }
                    }
                })
                .setNegativeButton(R.string.parental_entercode_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Runs a portal call off the main thread; on success the settings are read again and the
     * screens that show locks are told, otherwise the error is shown.
     */
    private void runCall(final Call call) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = call.run();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        if (ok) {
                            Toast.makeText(getContext(), getString(R.string.mobile_parental_saved), Toast.LENGTH_SHORT).show();
                            ParentalSettings.load(getContext());
                            load();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.mobile_parental_failed)
                                    .setPositiveButton(R.string.error_dialog_confirm, null)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
