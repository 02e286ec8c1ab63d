package com.raldabex.base.utils;

import android.content.Context;

import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.service.RaldabexService;

public class PlayerUtils {

	/**
	 * Checks players HCP for changing.
	 *
	 * @param results
	 * @param totalHolesNumber
	 * @return <b>true</b> if at least one player's HCP is changed, otherwise
	 * return <b>false</b>
	 */
	public static boolean isHcpChanged(PlayerResult[] results, int totalHolesNumber) {
		for (int i = 0; i < results.length; i++) {
			if (results[i] != null) {
				if (Math.abs(results[i].getVirtualIndex() - results[i].getGolfPlayer().getIndex()) >= 0.1
						&& isHcpUpdatable(results[i], totalHolesNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Updates players HCP. Doesn't try to update if HCP isn't updatable.
	 *
	 * @param raldabexService
	 * @param results        Specify players results
	 */
	public static void updatePlayersHcp(Context context, RaldabexService raldabexService, PlayerResult[] results, int totalHolesNumber) {
		for (int i = 0; i < results.length; i++) {
			if (results[i] != null) {
				if (Math.abs(results[i].getVirtualIndex() - results[i].getGolfPlayer().getIndex()) >= 0.1
						&& isHcpUpdatable(results[i], totalHolesNumber)) {
					// The player is reloaded from the service and only its index is changed.
					GolfPlayer golfPlayer = raldabexService.getPlayerById(results[i].getGolfPlayer()
							.getId(), context);
					// save updated HCP with two signs after point
					golfPlayer.setIndex(Math.round(results[i].getVirtualIndex() * 100) / (float) 100);
					raldabexService.updatePlayer(golfPlayer, context);
				}
			}
		}
	}

	/**
	 * Checks if player HCP should be changes or not.
	 *
	 * @param result         Specify player result object.
	 * @param totalHolesSize Specify total holes size
	 * @return True if HCP should be changed, otherwise false.
	 */
	public static boolean isHcpUpdatable(PlayerResult result, int totalHolesSize) {
		// Any one of the three conditions below blocks the change. Both categories come from
		// ScoreUtils.getIndexCategory, applied to the current and the virtual index.
		int currentCategory = ScoreUtils.getIndexCategory(result.getGolfPlayer().getIndex());
		int category = ScoreUtils.getIndexCategory(result.getVirtualIndex());
		// don't change HCP if it moves from category 5 to category 6
		return !(
				(currentCategory == 5 && category == 6) ||
						// don't change HCP if the virtual index is worse than current HCP and current HCP is in category 6
						(currentCategory == 6 && result.getVirtualIndex() > result.getGolfPlayer().getIndex()) ||
						// don't change HCP if player played 6 or 9 holes and the new category is below 3
						((totalHolesSize == 6 || totalHolesSize == 9) && category < 3)
		);
	}

}
