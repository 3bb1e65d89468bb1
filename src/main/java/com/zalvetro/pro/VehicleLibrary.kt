/*
 * Reads the vehicle explorer's JSON assets and starts the explorer screen. scenes parses the
 * manifest into VehicleScene objects, each with its hotspot parts and camera views. link scans the
 * question-link asset and calls scenes to confirm that a matching link's scene exists for the
 * track. open passes the track name and optional scene and part ids to VehicleExplorerActivity.
 * Nothing is cached: each call reads its asset again.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

object VehicleLibrary {
	fun scenes(context: Context): List<VehicleScene> {
		// Unlike link, scenes does not catch errors, so a missing asset or required key throws to
		// the caller.
		val text = context.assets.open("vehicle-explorer/manifest.json").use { it.bufferedReader().readText() }
		val scenes = JSONObject(text).getJSONArray("scenes")
		return List(scenes.length()) { i ->
			val scene = scenes.getJSONObject(i)
			val hotspots = scene.getJSONArray("hotspots")
			// Only "views" may be absent, in which case the scene gets no views. A missing
			// "hotspots" or "tracks" array throws.
			val views = scene.optJSONArray("views") ?: JSONArray()
			VehicleScene(
				id = scene.getString("id"),
				zh = scene.getString("titleZh"),
				it = scene.getString("titleIt"),
				tracks = scene.getJSONArray("tracks").strings(),
				direction = scene.getJSONArray("cameraDirectionGltf").floats(),
				parts = List(hotspots.length()) { j ->
					val hotspot = hotspots.getJSONObject(j)
					VehiclePart(
						id = hotspot.getString("id"),
						zh = hotspot.getString("titleZh"),
						it = hotspot.getString("titleIt"),
						description = hotspot.getString("descriptionZh"),
						categoryZh = hotspot.optString("categoryZh").takeIf { it.isNotBlank() },
						checksZh = hotspot.optJSONArray("checksZh")?.strings()?.filter { it.isNotBlank() }.orEmpty(),
						confusionZh = hotspot.optString("confusionZh").takeIf { it.isNotBlank() }
					)
				},
				views = List(views.length()) { k ->
					val view = views.getJSONObject(k)
					VehicleView(
						id = view.getString("id"),
						zh = view.getString("titleZh"),
						it = view.getString("titleIt"),
						groups = view.getJSONArray("groups").strings(),
						direction = view.getJSONArray("cameraDirectionGltf").floats()
					)
				}
			)
		}
	}

	// A link applies only if it matches the question exactly and its scene is available for the given track;
	// any read or parse failure yields null.
	fun link(context: Context, q: ProQuestion, track: ProTrack): VehicleLink? = runCatching {
		val links = JSONObject(
			context.assets.open("vehicle-explorer/question-links.json").use { it.bufferedReader().readText() }
		).getJSONArray("links")
		// Because && short-circuits, the manifest is parsed again only for links that pass every
		// earlier check.
		val match = List(links.length()) { links.getJSONObject(it) }.firstOrNull { link ->
			link.getString("questionId") == q.id &&
				link.getString("italian") == q.italian &&
				link.getBoolean("answer") == q.answer &&
				link.getString("translationZh") == q.chinese &&
				link.getString("sourceVersion") == q.sourceVersion &&
				link.getJSONArray("trackCodes").strings().toSet() == q.tracks.map(ProTrack::name).toSet() &&
				q.tracks.any(track.learningTracks()::contains) &&
				scenes(context).any { scene ->
					scene.id == link.getString("sceneId") && scene.tracks.contains(track.name)
				}
		}
		// The link's componentId becomes the part that open passes to the explorer.
		match?.let { VehicleLink(it.getString("sceneId"), it.getString("componentId")) }
	}.getOrNull()

	fun open(context: Context, track: ProTrack, link: VehicleLink? = null) {
		// With no link, the scene and part extras are stored as null.
		context.startActivity(
			Intent(context, VehicleExplorerActivity::class.java)
				.putExtra("goal", track.name)
				.putExtra("scene", link?.scene)
				.putExtra("part", link?.part)
		)
	}
}
