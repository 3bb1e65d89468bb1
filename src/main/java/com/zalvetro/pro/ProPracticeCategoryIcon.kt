/*
 * Turns a practice-category key into a vector icon and draws it as a small badge.
 * practiceCategoryIcon resolves the key, and ProPracticeCategoryBadge places the result on a
 * tinted tile. Most keys map to stock rounded Material icons, and several keys share one icon,
 * such as truck and trailer, or brakes and retarder. Only the engine, brake and steering keys use
 * the three custom vectors below. Each custom vector is built lazily, so its path data is
 * assembled the first time a matching key is resolved and reused after that.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.Accessible
import androidx.compose.material.icons.rounded.AccountTree
import androidx.compose.material.icons.rounded.AirlineSeatReclineNormal
import androidx.compose.material.icons.rounded.Assignment
import androidx.compose.material.icons.rounded.Backpack
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Bedtime
import androidx.compose.material.icons.rounded.CompareArrows
import androidx.compose.material.icons.rounded.DirectionsBus
import androidx.compose.material.icons.rounded.DoNotDisturbOn
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.ElectricCar
import androidx.compose.material.icons.rounded.Emergency
import androidx.compose.material.icons.rounded.Engineering
import androidx.compose.material.icons.rounded.FactCheck
import androidx.compose.material.icons.rounded.HealthAndSafety
import androidx.compose.material.icons.rounded.HomeRepairService
import androidx.compose.material.icons.rounded.Hotel
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.LocalGasStation
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.LockPerson
import androidx.compose.material.icons.rounded.Map
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.MonitorHeart
import androidx.compose.material.icons.rounded.MoveToInbox
import androidx.compose.material.icons.rounded.OilBarrel
import androidx.compose.material.icons.rounded.PeopleAlt
import androidx.compose.material.icons.rounded.PinDrop
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Route
import androidx.compose.material.icons.rounded.Scale
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.Straighten
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material.icons.rounded.TireRepair
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Unknown or missing keys fall back to the generic layers icon.
fun practiceCategoryIcon(key: String?): ImageVector =
    when(key) {
        "traffic"->Icons.Rounded.Hub
        "road"->Icons.Rounded.Route
        "rest"->Icons.Rounded.Hotel
        "school"->Icons.Rounded.Backpack
        "service"->Icons.Rounded.SupportAgent
        "eco"->Icons.Rounded.LocalGasStation
        "accessibility"->Icons.Rounded.Accessible
        "bus-stop"->Icons.Rounded.PinDrop
        "taxi"->Icons.Rounded.LocalTaxi
        "europe"->Icons.Rounded.Public
        "lock"->Icons.Rounded.LockPerson
        "safety"->Icons.Rounded.HealthAndSafety
        "oil"->Icons.Rounded.OilBarrel
        "truck"->Icons.Rounded.LocalShipping
        "electric"->Icons.Rounded.ElectricCar
        "work-safety"->Icons.Rounded.Engineering
        "maintenance"->Icons.Rounded.HomeRepairService
        "stability"->Icons.Rounded.CompareArrows
        "tachograph"->Icons.Rounded.Speed
        "qualification"->Icons.Rounded.Badge
        "steering"->ProCategorySteeringIcon
        "map"->Icons.Rounded.Map
        "engine"->ProCategoryEngineIcon
        "transmission"->Icons.Rounded.Settings
        "cargo"->Icons.Rounded.MoveToInbox
        "cooling"->Icons.Rounded.AcUnit
        "posture"->Icons.Rounded.AirlineSeatReclineNormal
        "fatigue"->Icons.Rounded.Bedtime
        "visibility"->Icons.Rounded.Visibility
        "trailer"->Icons.Rounded.LocalShipping
        "brakes"->ProCategoryBrakeIcon
        "distance"->Icons.Rounded.Straighten
        "restriction"->Icons.Rounded.DoNotDisturbOn
        "retarder"->ProCategoryBrakeIcon
        "diagnostics"->Icons.Rounded.MonitorHeart
        "bus"->Icons.Rounded.DirectionsBus
        "wheel"->Icons.Rounded.TireRepair
        "health"->Icons.Rounded.Medication
        "documents"->Icons.Rounded.Assignment
        "logistics"->Icons.Rounded.AccountTree
        "contract"->Icons.Rounded.Draw
        "first-aid"->Icons.Rounded.MedicalServices
        "nutrition"->Icons.Rounded.Restaurant
        "incident"->Icons.Rounded.Emergency
        "container"->Icons.Rounded.Inventory2
        "special-goods"->Icons.Rounded.LocalFireDepartment
        "weight"->Icons.Rounded.Scale
        "customs"->Icons.Rounded.FactCheck
        "dimensions"->Icons.Rounded.Straighten
        "vehicle-classes"->Icons.Rounded.Layers
        "passengers"->Icons.Rounded.PeopleAlt
        "security"->Icons.Rounded.LockPerson
        "insurance"->Icons.Rounded.VerifiedUser
        "border"->Icons.Rounded.Public
        "checklist"->Icons.Rounded.FactCheck
        else->Icons.Rounded.Layers
    }

/**
 * Accepts a null or unknown key, because practiceCategoryIcon turns those into the layers icon, so
 * the badge always draws a glyph.
 */
@Composable fun ProPracticeCategoryBadge(key:String?){
    // The same accent colour tints the glyph and, at half alpha, the bar under it, so the two stay
    // matched.
    val accent=Color(0xFF0863F7)
    // A 50dp tile with 15dp corners; the default linear gradient runs from the top-left corner to
    // the bottom-right, from the lighter blue to the deeper one.
    Box(Modifier.size(50.dp).background(Brush.linearGradient(listOf(Color(0xFFEAF5FF),Color(0xFFD5E6FF))),RoundedCornerShape(15.dp)),contentAlignment=Alignment.Center){
        // The resolved vector is passed to ProChineseIcon at 27dp with the accent tint, and the
        // parent Box centres it.
        ProChineseIcon(practiceCategoryIcon(key),null,modifier=Modifier.size(27.dp),tint=accent)
        // Padding comes before width and height, so the 20 by 3dp bar sits 4dp above the tile's
        // bottom edge instead of touching it.
        Box(Modifier.align(Alignment.BottomCenter).padding(bottom=4.dp).width(20.dp).height(3.dp).background(accent.copy(alpha=.5f),RoundedCornerShape(2.dp)))
    }
}

/**
 * A 24 by 24 viewport at 24dp, so one path unit is one dp at the default size.
 */
private val ProCategoryEngineIcon: ImageVector by lazy{
    ImageVector.Builder("ProEngine",24.dp,24.dp,24f,24f).apply{
        // A filled path with three closed subpaths that do not overlap: the body spans x 3 to 22,
        // the bar above it spans y 3 to 5, and the block on the left spans x 0 to 2. Each shape
        // therefore fills as a separate solid piece.
        path(fill=SolidColor(Color.Black)){
            moveTo(3f,10f);lineTo(6f,10f);lineTo(6f,7f);lineTo(14f,7f);lineTo(17f,10f);lineTo(20f,10f);lineTo(20f,8f);lineTo(22f,8f);lineTo(22f,18f);lineTo(20f,18f);lineTo(20f,16f);lineTo(17f,16f);lineTo(15f,19f);lineTo(7f,19f);lineTo(5f,16f);lineTo(3f,16f);close()
            moveTo(7f,3f);lineTo(14f,3f);lineTo(14f,5f);lineTo(7f,5f);close()
            moveTo(0f,10f);lineTo(2f,10f);lineTo(2f,16f);lineTo(0f,16f);close()
        }
    }.build()
}

/**
 * Drawn entirely with stroked lines at width 1.8 with round caps; nothing is filled.
 */
private val ProCategoryBrakeIcon: ImageVector by lazy{
    ImageVector.Builder("ProBrake",24.dp,24.dp,24f,24f).apply{
        path(stroke=SolidColor(Color.Black),strokeLineWidth=1.8f,strokeLineCap=StrokeCap.Round){
            // Two cubic curves make a near-circle of radius 7 centred at (12,12). At t=0.5 the
            // first curve reaches x = 0.125·12 + 0.75·21.3 + 0.125·12 ≈ 18.98, close to 12+7.
            moveTo(12f,5f);curveTo(21.3f,5f,21.3f,19f,12f,19f);curveTo(2.7f,19f,2.7f,5f,12f,5f);close()
            // The open side arcs bulge outward. The left one reaches x = 0.25·4 + 0.75·(−1) = 0.25
            // at its midpoint, and the right one mirrors it at 23.75.
            moveTo(4f,3f);curveTo(-1f,7f,-1f,17f,4f,21f)
            moveTo(20f,3f);curveTo(25f,7f,25f,17f,20f,21f)
            moveTo(12f,8f);lineTo(12f,13f)
            // A 0.01-unit segment with a round cap paints as a dot the width of the stroke. With
            // the line above it, this forms an exclamation mark inside the circle.
            moveTo(12f,16f);lineTo(12.01f,16f)
        }
    }.build()
}

private val ProCategorySteeringIcon: ImageVector by lazy{
    ImageVector.Builder("ProSteering",24.dp,24.dp,24f,24f).apply{
        path(stroke=SolidColor(Color.Black),strokeLineWidth=2f,strokeLineCap=StrokeCap.Round){
            // The rim is a near-circle of radius 9 centred at (12,12). Its midpoint x is 0.75·24 +
            // 0.25·12 = 21, and it spans y 3 to 21.
            moveTo(12f,3f);curveTo(24f,3f,24f,21f,12f,21f);curveTo(0f,21f,0f,3f,12f,3f);close()
            // The side spokes start just inside the rim at x 3.5 and 20.5 and meet the hub's top
            // edge at (10,11) and (14,11).
            moveTo(3.5f,9f);lineTo(10f,11f);lineTo(14f,11f);lineTo(20.5f,9f)
            // Together with the hub's top edge, this closes a triangle whose lower point at
            // (12,14) anchors the lower spoke.
            moveTo(10f,11f);lineTo(12f,14f);lineTo(14f,11f)
            // The lower spoke stops at y 20, one unit short of the rim's bottom at y 21.
            moveTo(12f,14f);lineTo(12f,20f)
        }
    }.build()
}
