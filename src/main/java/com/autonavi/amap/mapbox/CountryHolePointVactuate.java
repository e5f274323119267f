/*
 * Thins a country-outline polyline into a shorter list of LatLng points. vactuateCountryHolePoints
 * is the public entry point. It caches its first non-empty result; otherwise it picks one of two
 * reductions: a screen-distance filter over parallel pixel and LatLng lists, or a recursive
 * Douglas-Peucker split over the raw latitude/longitude values. The Douglas-Peucker helpers
 * measure deviation as the height of a triangle whose area comes from Heron's formula. The map
 * delegate is held weakly, and anything thrown falls back to the unmodified source list.
 */
package com.autonavi.amap.mapbox;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CountryHolePointVactuate {
    /**
     * Minimum per-axis step between kept points in the line-width filter; vacuateForLineWidth sets
     * it from the point count before filtering.
     */
    private float limitwidth = 0.0f;
    WeakReference<IAMapDelegate> mapDelegateRef;
    private static int LINE_WIDTH = 10 * 6;
    private static int MAX_LINE_WIDTH = LINE_WIDTH * 2;
    /**是否采取 DouglasPeucker 算法 抽稀**/
    private boolean useDouglasPeucker = true;
    private static final int MIN_POINT_COUNT = 2;
    /**
     * Result cache: once it holds points, every later vactuateCountryHolePoints call returns this
     * same list whatever arguments are passed.
     */
    private ArrayList<LatLng> vacuateLatLng = new ArrayList<LatLng>();

    public CountryHolePointVactuate(IAMapDelegate map) {
        mapDelegateRef = new WeakReference<IAMapDelegate>(map);
    }

    /**
     * Returns null when the map delegate has been collected. It returns the source list itself
     * when fewer than two pixels are given or anything throws, and otherwise the reduced list,
     * which is also kept in vacuateLatLng.
     */
    public ArrayList<LatLng> vactuateCountryHolePoints(ArrayList<Point> smoothPixels, ArrayList<LatLng> sourceLatLngs) {
        try {
            IAMapDelegate mapDelegate = mapDelegateRef.get();
            if (mapDelegate == null) {
                return null;
            }
            // 此时抽稀过的点集 map里直接返回
            if (vacuateLatLng.size() != 0) {
                return vacuateLatLng;
            }
            int size = smoothPixels.size();
            // 点个数小于2 直接使用原始数据
            if (size < MIN_POINT_COUNT) {
                return sourceLatLngs;
            }
            vacuateLatLng.clear();
            // useDouglasPeucker chooses the reduction: the line-width path reads screen pixels,
            // while the Douglas-Peucker path reads only the LatLngs.
            if (!useDouglasPeucker) {
                vacuateLatLng = vacuateForLineWidth(smoothPixels, sourceLatLngs);
            } else {
                vacuateLatLng = vacuateForDouglasPeucker(sourceLatLngs);
            }
            return vacuateLatLng;
        } catch (Throwable e) {
            return sourceLatLngs;
        }
    }

    /**
     * A point counts as useful when it moved at least limitwidth along x or y, in either
     * direction, from the last kept point. With limitwidth 5, (0,0) to (3,-6) passes because dy is
     * -6, while (0,0) to (4,4) does not.
     */
    private boolean isUsefulFPoint(Point lastFPoint,Point fPoint){
        return fPoint.x - lastFPoint.x >= this.limitwidth || fPoint.x - lastFPoint.x <= -this.limitwidth || fPoint.y - lastFPoint.y >= this.limitwidth || fPoint.y - lastFPoint.y <= -this.limitwidth;
    }

    /* 根据线宽抽稀算法进行抽稀 */
    private ArrayList<LatLng> vacuateForLineWidth(ArrayList<Point> smoothPixels, ArrayList<LatLng> sourceLatLngs) {
        ArrayList<LatLng> arrayList = new ArrayList<>();
        try {
            IAMapDelegate mapDelegate = mapDelegateRef.get();
            if (mapDelegate == null) {
                return sourceLatLngs;
            }
            // At 2500 points or fewer a copy of the source is returned. From 2501 to 5000 the step
            // is the map length of 10 window units; above 5000 it is that of 38 units.
            int size = sourceLatLngs.size();
            //数量大于5000个点时 抽稀处理
            if (size > 5000) {
                // LINE_WIDTH is 60, so with integer division this is 8 + 30 = 38, below the
                // MAX_LINE_WIDTH cap of 120.
                float defaultValue = (8.0f + (LINE_WIDTH / 2));
                // 5000个点以上使用的抽稀范围更大
                if (defaultValue > MAX_LINE_WIDTH) {
                    defaultValue = MAX_LINE_WIDTH;
                }
                this.limitwidth = mapDelegate.getMapProjection().getMapLenWithWin((int) defaultValue);
            // 如果小于5000使用的抽稀范围
            } else if (size > 2500) {
                this.limitwidth = (float) mapDelegate.getMapProjection().getMapLenWithWin(10);
            // size <= 2500个点会 直接返回原始的点集
            } else {
                arrayList.addAll(sourceLatLngs);
                return arrayList;
            }
            // Both lists share indices, so pixel i decides whether LatLng i is kept. The first and
            // last points are always kept; interior ones only when isUsefulFPoint passes against
            // the last kept pixel.
            int lastIndex = smoothPixels.size();
            Point lastFPoint = smoothPixels.get(0);
            arrayList.add(sourceLatLngs.get(0));
            //根据抽稀范围，依次找到满足条件点加入到结果集中
            for (int i = 1; i < lastIndex - 1; i++) {
                Point fPoint = smoothPixels.get(i);
                if (isUsefulFPoint(lastFPoint, fPoint)) {
                    arrayList.add(sourceLatLngs.get(i));
                    lastFPoint = fPoint;
                }
            }
            arrayList.add(sourceLatLngs.get(lastIndex - 1));
        } catch (Throwable e) {
            arrayList.addAll(sourceLatLngs);
            return arrayList;
        }
        return arrayList;
    }

    /* 采取桃格——普克算法 抽稀 经纬度点集 */
    private ArrayList<LatLng> vacuateForDouglasPeucker(ArrayList<LatLng> sourceLatLngs) {
        ArrayList<LatLng> arrayList = sourceLatLngs;
        try {
            // The 0.01 tolerance is compared with distances in raw degree units, because the
            // LatLng distance helper treats longitude and latitude as plane coordinates; if
            // anything throws, the original list is returned.
            arrayList = douglasPeuckerForLatlng(sourceLatLngs, 0.01);
         } catch (Throwable e) { }
        return arrayList;
    }

    /* 桃格——普克 算法， 使用像素点抽稀 */
    private static ArrayList<Point> douglasPeuckerForPoint(ArrayList<Point> allPoints, double tolerance) {
        int maxPos;
        int allPointsSize = allPoints.size();
        double maxDistance = 0.0d;
        int lastAllPointsIndex = allPointsSize - 1;
        int maxPos2 = 0;
        // With two points this loop does nothing, maxDistance stays 0, and the endpoints are
        // returned.
        for (int p = 1; p < lastAllPointsIndex; p++) {
            double distance = pointToLineDistance(allPoints.get(p), allPoints.get(0), allPoints.get(lastAllPointsIndex));
            if (distance > maxDistance) {
                maxDistance = distance;
                maxPos2 = p;
            }
        }
        ArrayList<Point> douglasPoints = new ArrayList<Point>();
        if (maxDistance > tolerance) {
            ArrayList<Point> firstLineList = new ArrayList<Point>();
            ArrayList<Point> lastLineList = new ArrayList<Point>();
            // The split point goes into both halves so the pieces share an endpoint; maxPos only
            // copies maxPos2, so the split index is unchanged through the loop.
            for (int i = 0; i < allPointsSize; i++) {
                if (i <= maxPos2) {
                    maxPos = maxPos2;
                    firstLineList.add(allPoints.get(i));
                    if (i == maxPos) {
                        lastLineList.add(allPoints.get(i));
                    }
                } else {
                    maxPos = maxPos2;
                    lastLineList.add(allPoints.get(i));
                }
                maxPos2 = maxPos;
            }
            ArrayList<Point> firstLinePoint = new ArrayList<>();
            ArrayList<Point> lastLinePoint = new ArrayList<>();
            firstLinePoint = douglasPeuckerForPoint(firstLineList, tolerance);
            lastLinePoint = douglasPeuckerForPoint(lastLineList, tolerance);
            // Drops the second half's first point, which duplicates the last point of the first
            // half.
            lastLinePoint.remove(0);
            firstLinePoint.addAll(lastLinePoint);
            douglasPoints = firstLinePoint;
        } else {
            douglasPoints.add(allPoints.get(0));
            douglasPoints.add(allPoints.get(lastAllPointsIndex));
        }
        return douglasPoints;
    }

    /* 使用经纬度点抽稀 */
    private static ArrayList<LatLng> douglasPeuckerForLatlng(ArrayList<LatLng> allPoints, double tolerance) {
        int maxPos;
        int allPointsSize = allPoints.size();
        double maxDistance = 0.0d;
        int lastAllPointsIndex = allPointsSize - 1;
        int maxPos2 = 0;
        for (int p = 1; p < lastAllPointsIndex; p++) {
            double distance = pointToLineDistance(allPoints.get(p), allPoints.get(0), allPoints.get(lastAllPointsIndex));
            if (distance > maxDistance) {
                maxDistance = distance;
                maxPos2 = p;
            }
        }
        ArrayList<LatLng> douglasPoints = new ArrayList<>();
        if (maxDistance > tolerance) {
            ArrayList<LatLng> firstLineList = new ArrayList<>();
            ArrayList<LatLng> lastLineList = new ArrayList<>();
            for (int i = 0; i < allPointsSize; i++) {
                if (i <= maxPos2) {
                    maxPos = maxPos2;
                    firstLineList.add(allPoints.get(i));
                    if (i == maxPos) {
                        lastLineList.add(allPoints.get(i));
                    }
                } else {
                    maxPos = maxPos2;
                    lastLineList.add(allPoints.get(i));
                }
                maxPos2 = maxPos;
            }
            ArrayList<LatLng> firstLinePoint = new ArrayList<>();
            ArrayList<LatLng> lastLinePoint = new ArrayList<>();
            firstLinePoint = douglasPeuckerForLatlng(firstLineList, tolerance);
            lastLinePoint = douglasPeuckerForLatlng(lastLineList, tolerance);
            lastLinePoint.remove(0);
            firstLinePoint.addAll(lastLinePoint);
            douglasPoints = firstLinePoint;
        } else {
            douglasPoints.add(allPoints.get(0));
            douglasPoints.add(allPoints.get(lastAllPointsIndex));
        }
        return douglasPoints;
    }

    //点到直线的距离
    private static double pointToLineDistance(Point P, Point A, Point B) {
        double distanceAB = distance(A, B);
        return (helen(distance(P, A), distance(P, B), distanceAB) * 2.0d) / distanceAB;
    }

    //点到直线的距离,使用经纬度点计算
    private static double pointToLineDistance(LatLng P, LatLng A, LatLng B) {
        double distanceAB = distance(A, B);
        return (helen(distance(P, A), distance(P, B), distanceAB) * 2.0d) / distanceAB;
    }

    //两点间距离
    private static double distance(Point A, Point B) {
        double dcx = A.x - B.x;
        double dcy = A.y - B.y;
        return Math.sqrt((dcx * dcx) + (dcy * dcy));
    }

    //两点距离,使用经纬度计算
    private static double distance(LatLng A, LatLng B) {
        double dcx = A.longitude - B.longitude;
        double dcy = A.latitude - B.latitude;
        return Math.sqrt((dcx * dcx) + (dcy * dcy));
    }

    //海伦公式求三角形面积
    private static double helen(double a, double b, double c) {
        // s is the semi-perimeter; the area is the square root of s(s-a)(s-b)(s-c).
        double s = (a + b + c) / 2.0d;
        return Math.sqrt(s * (s - a) * (s - b) * (s - c));
    }

}
