package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lanmedor.sdk.hybrid.rahyab.R;
import com.calsadex.ops.tms.TmsManager;
import com.calsadex.ops.tms.model.Channel;
import com.calsadex.ops.tms.model.ChannelError;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps registration of one TMS channel, whose id is the first channel-id entry in the XML config.
 */
class ChannelUtil {

    private String channelId;

    ChannelUtil(Context context) {

        // Throws IndexOutOfBoundsException when the config has no channel-id tag, so construction
        // needs at least one entry.
        channelId = prepareListFromXml(context).get(0);
    }

    /**
     * Exactly one of the paths runs here: either the channel is registered and later events go to
     * the notify or status callbacks, or initFailedCallback fires once.
     */
    void open(DataCallback initFailedCallback
            , DataCallback onNotifyCallback
            , DataCallback onStatusCallback) {

        /****** TMS messages are received with notify() and onStatus()
         * Callbacks used:
         * 1- onNotifyCallback: notify data received
         * 2- onStatusCallback: status / error received
         * 3- initFailedCallback: TmsManager not ready******/


        Channel channel = new Channel(channelId) {

            /********** Gets called when a notify event occurs*/
            @Override
            public void notify(String type, String path, String reason) {
                onNotifyCallback.onDataInserted(reason);
            }

            /********** Gets called when a status event occurs*/
            @Override
            public void onStatus(ChannelError status) {
                onStatusCallback.onDataInserted(status.getCode(),status.getMessage());
            }
        };

        /********** Checks whether TmsManager is ready*/

        if (TmsManager.isReady()) {

            /********** TmsManager is ready,
             * so the channel gets registered******/

            TmsManager.registerChannel(channel);
        } else {

            /******** To inform client that TmsManager is not ready
             * we should use init error callback******/

            initFailedCallback.onDataInserted();
        }
    }


    /**
     * prepareListFromXml method extracts all of channel Ids from karen_channel_config xml
     */
    private ArrayList<String> prepareListFromXml(Context context) {

        ArrayList<String> listItems = new ArrayList<>();
        XmlResourceParser xmlParser = context.
                getResources().
                getXml(R.xml.karen_channel_config);

        // Starting at -1 matches no event type, so the first pass skips the checks and just
        // advances the parser.
        int eventType = -1;

        while (eventType != XmlResourceParser.END_DOCUMENT){
            if(eventType == XmlResourceParser.START_TAG){
                if(xmlParser.getName().equals("channel-id")) {
                    listItems.add(xmlParser.getAttributeValue(null, "cid"));
                }
            }
            // A parse error is only logged and the loop continues; if next() keeps failing,
            // eventType never reaches END_DOCUMENT and the loop does not end.
            try{
                eventType = xmlParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        xmlParser.close();

        return listItems;

    }

}
