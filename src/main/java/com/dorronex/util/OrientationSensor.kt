/*
 * Turns accelerometer and magnetometer readings into a compass heading for the map. A single
 * instance, created when the companion loads, holds the latest reading from each sensor.
 * register() subscribes it to both sensors. Every event from either sensor recomputes the rotation
 * matrix and azimuth, then passes the heading in degrees to
 * MapLocationManager.control.updateDirection.
 */
package com.dorronex.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.dorronex.config.BaseApplication
import com.dorronex.map.MapLocationManager

/**
 * @Description: 实时方向数据控制类
 */
class OrientationSensor private constructor() : SensorEventListener {

    //最近一次的加速度传感器与磁场传感器读数
    private var accelerometerValues = FloatArray(3)
    private var magneticValues = FloatArray(3)

    private val sensorManager: SensorManager =
        BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer: Sensor
    private val magnetometer: Sensor

    companion object OrientationSensorCompanion {
        /**
         * Created eagerly, so the sensor service is fetched and both default sensors are looked up
         * once, when the companion is first used.
         */
        private val instance: OrientationSensor = OrientationSensor()

        /**
         * 监听方向改变
         */
        fun register() {
            instance.sensorManager.registerListener(
                instance,
                instance.accelerometer,
                SensorManager.SENSOR_DELAY_UI
            )
            instance.sensorManager.registerListener(
                instance,
                instance.magnetometer,
                SensorManager.SENSOR_DELAY_UI
            )
        }

    }

    init {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            //调用getRotationMatrix获得变换矩阵R[]
            if (it.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Copies the values so the stored reading stays unchanged if the platform reuses
                // the event's array; until a sensor has reported, its array keeps its initial
                // zeros.
                accelerometerValues = it.values.clone()
            } else if (it.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = it.values.clone()
            }
            val R = FloatArray(9)
            val values = FloatArray(3)
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues)
            SensorManager.getOrientation(R, values)

            // values[0] is the azimuth in radians, between -π and π, so a reading of π/2 is sent
            // as 90.0.
            MapLocationManager.control.updateDirection(Math.toDegrees(values[0].toDouble()))
        }
    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 重写接口
    }
}
