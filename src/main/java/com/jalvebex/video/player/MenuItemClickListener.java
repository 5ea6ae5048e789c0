/*
 * Dispatches a FullScreenPlayer menu click by item type to the matching dialog or toggle, or
 * subscribes or unsubscribes the current channel, then closes the menu popup.
 */
package com.jalvebex.video.player;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

/**
 * 菜单项的点击监听
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener{
    private final FullScreenPlayer player;
    MenuItemClickListener(FullScreenPlayer player){
        this.player=player;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FullScreenPlayer.vpMenuItem item=player.menuItems.get(position);
        if(item!=null){
            switch(item.mType){
                case TYPE_VIDEO_SOURCE2:
                    player.showSourceDialog();
                    break;
                case TYPE_VIDEO_RATE:
                    player.showSourceSelector();
                    break;
                case TYPE_P2P_INFO:
                    player.toggleFloatView();
                    break;
                case TYPE_SUBSCRIBE:
                    // While a subscription is already in progress, the method returns early, which
                    // also leaves the popup open.
                    if(player.subscribing)
                        return;
                    if(player.topicAdapter!=null){
                        ChannelItem channelItem=player.channelItem;
                        // Subscribing needs both topicAdapter and playUrl; a playUrl of "1" in any
                        // letter case selects unsubscribe, and any other non-null value
                        // subscribes.
                        if(player.playUrl!=null){
                            if(player.playUrl.equalsIgnoreCase("1")){//已订阅
                                //取消订阅
                                KasLog.info("FullScreenPlayer", "===========CHANNEL_UNSUBSCRIB======");
                                KasUtil.subscribeChannel(player.context,channelItem.channelId, false);
                            }else{//未订阅
                                //订阅
                                KasLog.info("FullScreenPlayer", "===========CHANNEL_SUBSCRIB======");
                                KasUtil.subscribeChannel(player.context,channelItem.channelId, true);
                            }
                        }
                    }
                    break;
                case TYPE_BARRAGE_SETTING:
                    player.showBarrageSettings();
                    break;
                default:
                    break;
            }
        }
        // Reached for every item, including a null entry at that position, but not after the early
        // return above.
        player.popupWindow.dismiss();
    }
}
