/*
 * Turns a user's sport records into a nested map of labelled summaries for the past month and for
 * today, and can serialize that map to JSON with Gson. The monthly part groups records by sport
 * name and derives per-sport average duration and calories, a median heart rate and a fat-burning
 * percentage ranked from highest to lowest. The today part builds one SportDetail per sport name,
 * matched by sport type code to the previous record and baseline averages, then adds overall
 * totals. toMap combines both parts and picks the date label, and toJson serializes that result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.Gson
import java.util.Calendar
import java.util.Locale

@Keep
data class TodaySportRecordData(
    val monthlyRecords:List<SportRecord>,
    val todayRecords:List<SportRecord>,
    val timePeriod:String,
    val lastRecordsByType:Map<Int,SportRecord>,
    val baselineAvgByType:Map<Int,BaselineAvgData>,
)

{
    private fun formatDurationToChinese(totalTimeMs:Long):String{
        // Zero or negative durations produce an empty string, so callers get no duration text.
        if(totalTimeMs<=0) return ""
        // Integer division drops leftover seconds, e.g. 5,430,000 ms gives 90 minutes, which
        // splits into 1 hour and 30 minutes.
        val totalMinutes=(totalTimeMs/(1000*60)).toInt()
        val hours=totalMinutes/60
        val minutes=totalMinutes%60
        return when {
            hours>0 && minutes>0 -> "$hours$minutes"
            hours>0 -> "$hours"
            else -> "$minutes"
        }
    }
    private fun groupRecordsBySportType(records:List<SportRecord>):Map<String,List<SportRecord>>{
        val groups=mutableMapOf<String,MutableList<SportRecord>>()
        records.forEach{
            // A record with a null name lands in the same group as one whose name is empty.
            val sportName=it.sportName?.takeIf{n->n.isNotEmpty()}?:""
            groups.getOrPut(sportName){mutableListOf()}.add(it)
        }
        return groups
    }
    private fun calculateMedian(values:List<Int>):Int{
        if(values.isEmpty()) return 0
        val sorted=values.sorted()
        // For an even count the two middle values are averaged with integer division, e.g.
        // [70,80,91,100] gives (80+91)/2 = 85.
        return if(sorted.size%2==0) {
            val mid=sorted.size/2
            (sorted[mid-1]+sorted[mid])/2
        }else{
            sorted[sorted.size/2]
        }
    }
    // Percentage of the total duration spent in heart-rate zone index 1
    private fun calculateFatBurningRatio(sportRecord:SportRecord):Double{
        val hrZoneTime=sportRecord.hrZone
        val totalTime=sportRecord.totalTime
        // Exactly five zone entries are required; anything else, or zero total time, yields 0.0.
        if (hrZoneTime.isNullOrEmpty()||hrZoneTime.size!=5||totalTime==0L) return 0.0
        val fatBurningTime=hrZoneTime[1].toDouble()
        // Zone times are treated as seconds and totalTime as milliseconds, e.g. 600 s in zone 1
        // over 1,800,000 ms gives 33.33.
        val durationSeconds=totalTime/1000.0
        return if(durationSeconds>0) (fatBurningTime/durationSeconds)*100 else 0.0
    }
    private fun buildMonthlyInfo():Map<String,Any>{
        // With no monthly records the monthly section becomes an empty map.
        if(monthlyRecords.isEmpty())
            return emptyMap()
        val sportTypeGroups=groupRecordsBySportType(monthlyRecords)
        // Sorting the names once keeps the same sport order across all three derived lists.
        val sportTypes=sportTypeGroups.keys.sorted()
        val durationCalorieList=calculateDurationCalorieList(sportTypes,sportTypeGroups)
        val avgHrList=calculateAvgHrList(sportTypes,sportTypeGroups)
        val fatBurningStrList=calculateFatBurningStrList(sportTypes,sportTypeGroups)
        val result=mutableMapOf<String,Any>()
        if(sportTypes.isNotEmpty()) result[""]=sportTypes.joinToString(",")
        if(durationCalorieList.isNotEmpty()) result["运动时长/消耗（运动类型-平均时长-平均消耗）"]=durationCalorieList
        if(avgHrList.isNotEmpty()) result["运动平均心率（运动类型-平均心率（次/分））"]=avgHrList
        if(fatBurningStrList.isNotEmpty()) result[""]=fatBurningStrList
        return result
    }
    private fun calculateDurationCalorieList(sportTypes:List<String>,sportTypeGroups:Map<String,List<SportRecord>>):List<String>{
        val list= mutableListOf<String>()
        sportTypes.forEach{ sportType ->
            val records=sportTypeGroups[sportType]?:return@forEach
            // Values are averaged per session, e.g. runs of 30 and 50 minutes give 40 minutes, and
            // the calorie average is truncated by toInt.
            val totalSportTime=records.sumOf{it.totalTime}
            val totalCalories=records.sumOf{it.totalCalories.toDouble()}
            val times=records.size
            if(times>0){
                list.add("$sportType-${formatDurationToChinese(totalSportTime/times)}-${(totalCalories/times).toInt()}")
            }
        }
        return list
    }
    private fun calculateAvgHrList(sportTypes:List<String>,sportTypeGroups:Map<String,List<SportRecord>>):List<String>{
        val list= mutableListOf<String>()
        sportTypes.forEach{ sportType ->
            val records=sportTypeGroups[sportType]?:return@forEach
            // Sessions with no positive heart rate are left out, and the median rather than the
            // mean resists outliers.
            val avgHrList=records.mapNotNull{if(it.avgHeartRate>0) it.avgHeartRate else null}
            if(avgHrList.isNotEmpty()){
                val avgHr=calculateMedian(avgHrList)
                list.add("$sportType-${avgHr}")
            }
        }
        return list
    }
    private fun calculateFatBurningStrList(sportTypes:List<String>,sportTypeGroups:Map<String,List<SportRecord>>):List<String>{
        val fatBurningList=mutableListOf<Pair<String,Double>>()
        sportTypes.forEach{ sportType ->
            val records=sportTypeGroups[sportType]?:return@forEach
            // Records whose ratio is zero, such as those with unusable zone data, are left out
            // instead of lowering the average.
            val validRatios=records.mapNotNull{record ->
                val ratio=calculateFatBurningRatio(record)
                if(ratio>0) ratio else null
            }
            if(validRatios.isNotEmpty()){
                val avgRatio=validRatios.sum()/validRatios.size
                fatBurningList.add(Pair(sportType,avgRatio))
            }
        }
        // Kotlin's sort is stable, so sports with equal ratios keep their alphabetical order.
        if(fatBurningList.size>1) fatBurningList.sortByDescending{it.second}
        val result= mutableListOf<String>()
        fatBurningList.forEach{result.add(String.format(Locale.getDefault(),"${it.first}",it.second))}
        return result
    }
    private fun buildTodayInfo():Map<String,Any>{
        // An empty today list produces zero totals, so neither total is added.
        val sportTypeGroups=groupRecordsBySportType(todayRecords)
        val sportTypes=sportTypeGroups.keys.sorted()
        val currentDetailList= mutableMapOf<String,Any>()
        if(sportTypes.isNotEmpty()) currentDetailList[""]=sportTypes.joinToString(",")
        sportTypes.forEach{ sportType ->
            val records=sportTypeGroups[sportType]?:return@forEach
            // Only the first record's type code is used to look up the baseline for the whole name
            // group.
            val sportTypeCode=records.first().sportType
            val baseLineRecord=lastRecordsByType[sportTypeCode]
            val baseLineAvgRecord=baselineAvgByType[sportTypeCode]
            val sportDetail= SportDetail(todayRecords=records,lastRecord=baseLineRecord,baselineAvg=baseLineAvgRecord)
            // Sports whose detail map is empty are omitted from the result.
            val sportDetailMap=sportDetail.toMap().takeIf{it.isNotEmpty()}
            if(sportDetailMap!=null) currentDetailList[sportType]=sportDetailMap
        }
        // Totals cover every record from today, across all groups.
        val totalSportTime=todayRecords.sumOf{it.totalTime}
        val totalCalories=todayRecords.sumOf{it.totalCalories.toDouble()}
        if(totalSportTime>0) currentDetailList[""]=formatDurationToChinese(totalSportTime)
        if(totalCalories>0) currentDetailList[""]=totalCalories.toInt().toString()
        return currentDetailList
    }
    fun toMap(isYesterday:Boolean?=null):Map<String,Any>{
        val monthlyInfo=buildMonthlyInfo()
        val todayInfo=buildTodayInfo()
        // Without an explicit flag, hours before 4 o'clock count as the previous day
        val useYesterday=isYesterday?:(Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY)<4)
        val dateInfo= if(useYesterday) "" else ""
        val todayTitle= "${dateInfo}运动记录信息"
        return mapOf("" to mapOf("近一个月运动记录总信息" to monthlyInfo,todayTitle to todayInfo))
    }
    fun toJson():String{
        // toJson passes no flag, so the date label here always comes from the current hour.
        return Gson().toJson(toMap())
    }
}
