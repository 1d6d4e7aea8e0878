/*
 * Chooses how to cut an ordered list of weights into K consecutive, non-empty groups so the groups
 * come out as even as possible. makePartitions lists every ordered way to write N as a sum of K
 * positive group sizes. Each findMostBalancedPartition overload walks the weights through each
 * candidate and scores its groups by the mean absolute deviation of a per-group metric from the
 * metrics' mean. It returns the sizes at the index Numpi.posmin picks from the costs.
 */
package com.symebex.buttons;

import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;

public class SetPartitioner {

  /**
   * Groups take the weights in order, so sizes [1, 3] over weights [3, 1, 1, 1] give sums 3 and 3
   * and cost 0. That beats [2, 2] (sums 4 and 2, cost 1) and [3, 1] (sums 5 and 1, cost 2).
   */
  public static ArrayList<Integer> findMostBalancedPartition(float[] weights, int K) {
    int N = weights.length;
    ArrayList<ArrayList<Integer>> partitions = makePartitions(N, K);
    int nPartitions = partitions.size();
    float[] costs = new float[nPartitions];
    for (int partitionIdx = 0; partitionIdx < nPartitions; ++ partitionIdx) {
      ArrayList<Integer> p = partitions.get(partitionIdx);
      int wIdx = 0;
      float[] metrics = new float[K];
      for (int groupIdx = 0; groupIdx < K; ++ groupIdx) {
        float sum = 0;
        for (int count = 0; count < p.get(groupIdx); ++ count) sum += weights[wIdx ++];
        metrics[groupIdx] = sum;
      }
      float mean = Numpi.mean(metrics);
      costs[partitionIdx] = (new NumArray(metrics)).sub(mean).abs().mean();
    }
    int posmin = Numpi.posmin(costs);
    return partitions.get(posmin);
  }

  public static ArrayList<Integer> findMostBalancedPartition(float[] weights, int K, float availWidthDp, float minSideDp) {
    int N = weights.length;
    ArrayList<ArrayList<Integer>> partitions = makePartitions(N, K);
    int nPartitions = partitions.size();
    float[] costs = new float[nPartitions];
    for (int partitionIdx = 0; partitionIdx < nPartitions; ++ partitionIdx) {
      ArrayList<Integer> p = partitions.get(partitionIdx);
      int wIdx = 0;
      float[] metrics = new float[K];
      for (int groupIdx = 0; groupIdx < K; ++ groupIdx) {
        float sum = 0, sum2 = 0;
        // wIdx2 saves where the group starts, so the second pass can revisit the same weights once
        // sum is complete.
        int wIdx2 = wIdx;
        for (int count = 0; count < p.get(groupIdx); ++ count) sum += weights[wIdx ++];
        // Each item's metric is its share of availWidthDp when its group fills the width, capped
        // at minSideDp; e.g. weights 1 and 3, width 100 and cap 30 give 25 + 30 = 55.
        for (int count = 0; count < p.get(groupIdx); ++ count)
          sum2 += Math.min(minSideDp, weights[wIdx2 ++] / sum * availWidthDp);
        metrics[groupIdx] = sum2;
      }
      float mean = Numpi.mean(metrics);
      costs[partitionIdx] = (new NumArray(metrics)).sub(mean).abs().mean();
    }
    int posmin = Numpi.posmin(costs);
    return partitions.get(posmin);
  }

  public static ArrayList<ArrayList<Integer>> makePartitions(int N, int K) {
    // N = 4; K = 4 ---> [1 1 1 1]
    // N = 4; K = 3 ---> [1 1 2] [1 2 1] [2 1 1]
    // N = 4, K = 2 ---> [1 3] [2 2] [3 1]
    // N = 4, K = 1 ---> [4]
    ArrayList<ArrayList<Integer>> ping = new ArrayList<ArrayList<Integer>>();
    ArrayList<ArrayList<Integer>> pong = new ArrayList<ArrayList<Integer>>();
    // Sizes are built right to left: step 1 picks the last size, each later step prepends one, and
    // step K prepends whatever remains so the sizes total N.
    ArrayList<ArrayList<Integer>> target = null;
    if (K == 1) {
      ArrayList<Integer> single = new ArrayList<Integer>();
      ArrayList<ArrayList<Integer>> singleList = new ArrayList<ArrayList<Integer>>();
      single.add(N);
      singleList.add(single);
      return singleList;
    } else {
      for (int step = 1; step <= K; ++ step) {
        int maxFirst = N - (K - 1);
        if (step == 1) {
          for (int first = 1; first <= maxFirst; ++ first) {
            ArrayList<Integer> partition = new ArrayList<Integer>();
            ping.add(partition);
            partition.add(first);
            target = ping;
          }
        } else {
          ArrayList<ArrayList<Integer>> from;
          // Use two alternating buffers
          if (step % 2 == 0) { from = ping; pong = new ArrayList<ArrayList<Integer>>(); target = pong; }
          else { from = pong; ping = new ArrayList<ArrayList<Integer>>(); target = ping; }
          for (int idx = 0; idx < from.size(); ++ idx) {
            ArrayList<Integer> partition = from.get(idx);
            int sum = NumpiL.sum_i(partition);
            if (step < K) {
              // Capping next at N - sum - K + step leaves at least one unit for each of the K -
              // step sizes still to come; e.g. N=4, K=3 with partial [1] at step 2 allows next up
              // to 2.
              for (int next = 1; next <= N - sum - K + step; ++ next) {
                ArrayList<Integer> extended = NumpiL.clone_i(partition);
                extended.add(0, next);
                target.add(extended);
              }
            }
            else { // step == K
              ArrayList<Integer> extended = NumpiL.clone_i(partition);
              extended.add(0, N - sum);
              target.add(extended);
            }
          }
        }
      }
    }
    return target;
  }
}
