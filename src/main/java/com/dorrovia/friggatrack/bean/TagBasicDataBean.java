/*
 * Mutable holder for a tag's basic readings: the number it was read from, temperature, voltage and
 * a running flag. All of them can be set in the constructor or changed later through setters.
 */
package com.dorrovia.friggatrack.bean;

public class TagBasicDataBean  {

    private boolean isRunning;
    private String terNo;
    private double temp;
    private double voltage;

    /**
     * Argument order is terNo, temp, voltage, isRunning. temp and voltage are both doubles, so
     * swapping them still compiles.
     */
    public TagBasicDataBean(String terNo, double temp, double voltage, boolean isRunning) {
        this.terNo=terNo;
        this.temp=temp;
        this.voltage=voltage;
        this.isRunning=isRunning;
    }

    public String getTerNo() {
        return terNo;
    }

    public void setTerNo(String terNo) {
        this.terNo = terNo;
    }

    public double getTemp() {
        return temp;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
