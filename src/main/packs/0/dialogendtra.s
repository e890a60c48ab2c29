# 0.pak /dialogendtra.s: the code loads this on the first spell cast in /0.pak+/01.s
# and makes it scriptName; if a save holds it, Continue re-runs it, so it then restarts /01.s
;tr=1
1/01.s
<
:tr=1
C你学会了施展法术。法术会消耗法力，击败敌人可以恢复法力。,true
